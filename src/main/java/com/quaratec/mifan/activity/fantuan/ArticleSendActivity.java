/*
 * Lets the user write an article, attach images and post it to the group passed in as
 * FantuanModel. Tapping the title's right button runs a chain. requestUploadToken fetches an
 * upload token, checkUpload collects the picked image paths, qnUpload sends them to Qiniu storage
 * one at a time, and requestSend posts the text with the collected image URLs. The steps share
 * imgArray, uploadImgArray, uploadIndex and mUploadToken, and the chain advances only from the
 * callback of the step before. On success the screen closes with REFRESH_TYPE set to Refresh, so
 * the opener can reload.
 */
package com.quaratec.mifan.activity.fantuan;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.StringUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.manager.request.RequestArticleManager;
import com.quaratec.mifan.manager.request.RequestUserManager;
import com.quaratec.mifan.model.ArticleModel;
import com.quaratec.mifan.model.FantuanModel;
import com.quaratec.mifan.opensource.pickview.GlideImageEngine;
import com.quaratec.mifan.opensource.pickview.ImageBean;
import com.quaratec.mifan.opensource.pickview.ImageShowPickerBean;
import com.quaratec.mifan.opensource.pickview.ImageShowPickerListener;
import com.quaratec.mifan.opensource.pickview.ImageShowPickerView;
import com.quaratec.mifan.opensource.pickview.Loader;
import com.quaratec.net.bean.BaseResponseBean;
import com.quaratec.net.data.Constants;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 文章发布
 */

public class ArticleSendActivity extends BusinessActivity {
	TitleView mTitleView;
	EditText mArticleText;
	/**
	 * Target group; requestSend sends its tid with the post.
	 */
	FantuanModel mFantuanModel;
	
	List<Uri> mSelected;
	String mUploadToken;

	/**
	 * Local paths of the picked images, collected again at the start of each send.
	 */
	List<String> imgArray;
	/**
	 * Remote URLs of the uploaded images, in the same order as imgArray.
	 */
	List<String> uploadImgArray = new ArrayList<>();
	/**
	 * Index in imgArray of the image being uploaded, which equals the number of images already
	 * uploaded.
	 */
	int uploadIndex = 0;
	// True from the token request until the send fails, so a second tap starts no second chain.
	boolean isSending = false;

	List<ImageBean> list;

	ImageShowPickerView pickerView;

	/**
	 * Identifies the image picker's result in onActivityResult.
	 */
	private static final int REQUEST_CODE_CHOOSE = 233;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_send);

		mFantuanModel = (FantuanModel) getIntent().getSerializableExtra("FantuanModel");
		/**
		 * 图片选择view
		 */
		pickerView = findViewById(R.id.it_picker_view);
		mTitleView = findViewById(R.id.titleView);
		mTitleView.setOnTitleViewClickListener(this);
		mArticleText = findViewById(R.id.articleText);


//初始化数据
		list = new ArrayList<>();
		Log.e("list", "======" + list.size());
		/**
		 * 设置图片加载接口
		 */
		pickerView.setImageLoaderInterface(new Loader());
		/**
		 * 设置数据源
		 */
		pickerView.setNewData(list);
		/**
		 * 设置是否开启动画效果
		 */
		pickerView.setShowAnim(true);
		/**
		 * 设置监听接口
		 */
		pickerView.setPickerListener(new ImageShowPickerListener() {
			// Opens the Matisse picker; the chosen images come back to onActivityResult under
			// REQUEST_CODE_CHOOSE.
			@Override
			public void addOnClickListener(int remainNum) {
//				选择图片-选择器
				Matisse.from(mActivity)
						.choose(MimeType.allOf())
						.countable(true)
						.maxSelectable(remainNum + 1)
						.gridExpectedSize(300)
						.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
						.thumbnailScale(0.85f)
						.imageEngine(new GlideImageEngine())
						.forResult(REQUEST_CODE_CHOOSE);
				Toast.makeText(mActivity, "remainNum" + remainNum, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void picOnClickListener(List<ImageShowPickerBean> imgList, int position, int remainNum) {
				Toast.makeText(mActivity, imgList.size() + "========" + position + "remainNum" + remainNum, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void delOnClickListener(int position, int remainNum) {
				Toast.makeText(mActivity, "delOnClickListener" + "remainNum" + remainNum, Toast.LENGTH_SHORT).show();
			}
		});
		/**
		 * View初始化
		 */
		pickerView.show();

		// Asks for storage access under request code 300, which routes the answer to the methods
		// annotated with 300. When Android asks for a rationale, rationaleListener's dialog is
		// shown first.
		AndPermission.with(this)
				.requestCode(300)
				.permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.rationale(rationaleListener)
				.callback(this)
				.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
			List<Uri> uriList = Matisse.obtainResult(data);
			// One pick is added as a single item and several as one list. A pick whose path
			// getRealFilePath cannot resolve is left out, as it could not be uploaded.
			if (uriList.size() == 1) {
				String path = getRealFilePath(mActivity, uriList.get(0));
				if (path != null) {
					pickerView.addData(new ImageBean(path));
				}
			} else {
				List<ImageBean> list = new ArrayList<>();
				for (Uri uri : uriList) {
					String path = getRealFilePath(mActivity, uri);
					if (path != null) {
						list.add(new ImageBean(path));
					}
				}
				pickerView.addData(list);
			}
		}
	}

	/**
	 * 有权限
	 *
	 * @param grantedPermissions
	 */
	@PermissionYes(300)
	private void getPermissionYes(List<String> grantedPermissions) {

	}

	/**
	 * 没有权限
	 *
	 * @param deniedPermissions
	 */
	@PermissionNo(300)
	private void getPermissionNo(List<String> deniedPermissions) {

	}

	/**
	 * Confirm resumes the pending permission request, and cancel aborts it.
	 */
	private RationaleListener rationaleListener = new RationaleListener() {
		@Override
		public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
			AlertDialog.newBuilder(mActivity)
					.setTitle("请求权限")
					.setMessage("请求权限")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							rationale.resume();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							rationale.cancel();
						}
					}).show();
		}
	};


	/**
	 * Turns a picked Uri into a file path. A Uri with no scheme or a file scheme gives its path,
	 * and a content Uri gives the DATA column of the first row its provider returns. A null Uri,
	 * any other scheme, or a missing row or column gives null.
	 */
	public String getRealFilePath(final Context context, final Uri uri) {
		if (null == uri) return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				// The cursor is closed whether or not a row was found.
				cursor.close();
			}
		}
		return data;
	}

	@Override
	public void onTvRightClick(View view) {
		super.onTvRightClick(view);
		String articleText = mArticleText.getText().toString();

		// Empty text stops the send with a hint; while a chain is running, further taps are
		// ignored.
		if (StringUtils.isEmpty(articleText)) {
			TUtils.showShort(mContext, "请输入文章内容");
		} else if (!isSending) {
			requestUploadToken();
		}
	}
	
	public void checkUpload() {
		// The lists and index are reset on each send, so a retry after a failed upload starts
		// again from the first image and adds no duplicate URLs.
		imgArray = new ArrayList<>();
		uploadImgArray.clear();
		uploadIndex = 0;

		// Paths come from the picker's current data, so images removed before sending are not
		// uploaded.
		for (int i = 0; i < pickerView.getDataList().size(); i++) {
			ImageShowPickerBean localMedia = pickerView.getDataList().get(i);
			imgArray.add(localMedia.getImageShowPickerUrl());
		}

		qnUpload();
	}


	private void requestSend() {
		String articleText = mArticleText.getText().toString();
		String fantuanTid = mFantuanModel.getTid() + "";
		String accessToken = CacheCenter.getInstance().getToken();

		if (!NetWorkUtils.isNetConnect(mActivity)) {
			TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
			// Resetting the flag lets the user tap send again once back online.
			isSending = false;
		} else {
			Observable<BaseResponseBean<ArticleModel>> observable = Observable.wrap(RequestArticleManager.getInstance().requestSend(mContext, accessToken, fantuanTid, articleText, uploadImgArray));
			observable.subscribe(new Observer<BaseResponseBean<ArticleModel>>() {
				@Override
				public void onSubscribe(Disposable d) {

				}

				@Override
				public void onNext(BaseResponseBean<ArticleModel> articleModelBaseResponseBean) {

					// isSending stays true here, since the screen is closing and no further send
					// should start.
					Intent intent = new Intent();
					intent.putExtra("REFRESH_TYPE", "Refresh");
					setResult(RESULT_OK, intent);

					finish();
					TUtils.showShort(mContext, "文章发布成功");
				}

				@Override
				public void onError(Throwable e) {
					isSending = false;
					TUtils.showShort(mContext, e.getMessage());
				}

				@Override
				public void onComplete() {

				}
			});
		}
	}


	/**
	 * 获取七牛token
	 */
	private void requestUploadToken() {
		
		if (!NetWorkUtils.isNetConnect(mActivity)) {
			TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
		} else {
			// The flag is set only after the network check passes, so an offline tap can simply be
			// repeated.
			isSending = true;
			Observable<BaseResponseBean<String>> observable = Observable.wrap(RequestUserManager.getInstance().requestQiniuToken(mContext, "mf-avatar"));
			observable.subscribe(new Observer<BaseResponseBean<String>>() {
				@Override
				public void onSubscribe(Disposable d) {

				}

				@Override
				public void onNext(BaseResponseBean<String> stringBaseResponseBean) {

					String qiniuToken = stringBaseResponseBean.getData();
					System.out.println("qiniuToken received");
					// The token is kept for the whole send, and qnUpload reads it for every image.
					mUploadToken = qiniuToken;

					checkUpload();

				}

				@Override
				public void onError(Throwable e) {
					LUtils.e(e);
					isSending = false;
					TUtils.showShort(mContext, e.getMessage());
				}

				@Override
				public void onComplete() {

				}
			});
		}
	}


	// 逐张上传图片，全部完成后发帖
	private void qnUpload() {
		// With no images, the post is sent at once with an empty URL list.
		if (imgArray.size() <= 0) {

			System.out.println("444444444444444444444444444444444  upload index :" + uploadIndex);

			requestSend();

		} else {

			// Each entry is parsed as a Uri, and getPath gives the file path passed to the
			// uploader.
			Uri fileUri = Uri.parse(imgArray.get(uploadIndex));

			UploadManager uploadManager = new UploadManager(Constants.getUploadConfiguration());
			// A random key per file keeps uploads from colliding, and the stored URL is the image
			// host's prefix plus this key.
			String key = UUID.randomUUID().toString();
			// The result of each upload arrives in complete, which either starts the next image,
			// sends the post or stops the chain.
			uploadManager.put(
					fileUri.getPath(),
					key,
					mUploadToken,
					new UpCompletionHandler() {
						@Override
						public void complete(String key, ResponseInfo info, JSONObject response) {
							if (info.isOK()) {
								String keyUrl = Constants.getImageHost("http://images.example/") + key;
								uploadImgArray.add(keyUrl);
								// With three images, uploadIndex goes from 0 to 1, 2 and 3. When
								// it reaches imgArray.size(), the post is sent with three URLs in
								// pick order.
								uploadIndex++;
								System.out.println("11111111111111111111111111111111  upload index :" + uploadIndex);

								if (uploadIndex < imgArray.size()) {
									System.out.println("22222222222222222222222222222222 upload callback :" + uploadIndex);
									qnUpload();
								} else {

									System.out.println("333333333333333333333333333333333 upload finish :" + uploadIndex);

									//发帖
									requestSend();

								}
							} else {
								// On failure the chain stops: remaining images are not uploaded
								// and the post is not sent. The user is told and may send again.
								System.out.println("错误");
								isSending = false;
								TUtils.showShort(mContext, "图片上传失败");
							}
						}
					},
					null
			);
		}
	}
}
