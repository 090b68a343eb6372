/*
 * Shows an invitation card for the fantuan passed in the intent: its image, its title, the current
 * user's name and a QR code built from the configured invite URL plus the user's tid. The card
 * container mWrapBgView supplies both outputs. A long press offers to save a snapshot of it to the
 * gallery, and the share button or the title bar's right icon sends the same snapshot through the
 * Umeng share panel. Saving runs on a new worker thread through SaveBitmapTask, which reports back
 * on the main looper, and share results come back through onActivityResult.
 */
package com.quaratec.mifan.activity.fantuan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaratec.base.utils.ImageUtil;
import com.quaratec.base.utils.StorageUtils;
import com.quaratec.base.utils.StringUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.MainApplication;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.handler.QRCode;
import com.quaratec.mifan.model.FantuanModel;
import com.quaratec.mifan.model.UserModel;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.ref.WeakReference;

public class InviteFantuanActivity extends BusinessActivity {

	private TitleView mTitleView;
	private ConstraintLayout mWrapBgView;
	private ImageView mBgImageView;
	private ImageView mImageView20;
	private TextView mTipsTextView;
	private ImageView mQrCodeImageView;
	private TextView mInfoTextView;
	private TextView mUsernameTextView;
	private ImageView mHeadImageView;
	private TextView mTextView47;
	private TextView mFtNameTextView;
	private TextView mGuideTextView;
	private TextView mTextView9;
	private TextView mShareBtn;
	/**
	 * Read from the intent extra "FantuanModel"; both loadData and the save file name depend on
	 * it.
	 */
	private FantuanModel mFantuanModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_fantuan);
		initView();
		
		// When the extra is missing, loadData is skipped and the card keeps whatever the layout
		// defines.
		this.mFantuanModel = (FantuanModel)getIntent().getSerializableExtra("FantuanModel");
		if(mFantuanModel != null) {
			loadData();
		}
	}

	private void initView() {
		mTitleView = findViewById(R.id.titleView);
		mTitleView.setOnTitleViewClickListener(this);
		mTextView9 = findViewById(R.id.textView9);
		mShareBtn = findViewById(R.id.shareBtn);
		mGuideTextView = findViewById(R.id.guideTextView);
		mBgImageView = findViewById(R.id.bgImageView);
		mImageView20 = findViewById(R.id.imageView20);
		mTipsTextView = findViewById(R.id.tipsTextView);
		mQrCodeImageView = findViewById(R.id.qrCodeImageView);
		mInfoTextView = findViewById(R.id.infoTextView);
		mUsernameTextView = findViewById(R.id.usernameTextView);
		mHeadImageView = findViewById(R.id.headImageView);
		mTextView47 = findViewById(R.id.textView47);
		mFtNameTextView = findViewById(R.id.ftNameTextView);
		mWrapBgView = findViewById(R.id.wrapBgView);

		mShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickShare();
			}
		});

		// A long press opens a two-item list where only index 0 (save to album) acts, and the
		// other item just closes the dialog. Returning true consumes the press so no click follows
		// it.
		mWrapBgView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Dialog dialog = new AlertDialog.Builder(mContext).setItems(new String[]{"保存到相册", "取消"}, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0) {
							sareQrCodeToPhoto();
						}

					}
				}).create();
				dialog.show();
				return true;
			}
		});
	}

	private void loadData() {
		Glide.with(mContext).load(mFantuanModel.getImageUrl()).into(mHeadImageView);
		mFtNameTextView.setText(mFantuanModel.getTitle());
		UserModel userModel = CacheCenter.getInstance().getUserModel();
		// The owner label is chosen when the fantuan's owner tid, unboxed with longValue, equals
		// the logged-in user's tid.
		if(mFantuanModel.getFkUserTid().longValue() == userModel.getTid()) {
			mUsernameTextView.setText("我是团主" + userModel.getUsername());
		} else {
			mUsernameTextView.setText("我是" + userModel.getUsername());
		}
		String rootUrl = CacheCenter.getInstance().getAppConfigModel().getWebInviteftUrl();
		// The uid parameter is appended straight to the configured root, so for tid 42 the encoded
		// text is rootUrl + "uid=42". The root itself has to supply the "?" or "&" separator.
		String qrUrl = rootUrl + "uid=" + userModel.getTid();
		// The QR bitmap is generated at size 500, with the qr_icon_40 mipmap decoded and passed as
		// its logo. This runs synchronously on the main thread during onCreate.
		mQrCodeImageView.setImageBitmap(QRCode.createQRCodeWithLogo(qrUrl, 500, BitmapFactory.decodeResource(getResources(), R.mipmap.qr_icon_40)));
	}

	/**
	 * The title bar's right icon is a second entry to the same share flow as the share button.
	 */
	@Override
	public void onIvRightClick(View view) {
		super.onIvRightClick(view);
		clickShare();
	}
	
	/**
	 * Takes a snapshot of the card through its drawing cache, then turns the cache off and
	 * destroys it. The snapshot is handed to a separate thread so that writing to the media store
	 * stays off the main thread.
	 */
	public void sareQrCodeToPhoto() {
		// Without external storage the method stops with a toast, before any snapshot is taken.
		if(!StorageUtils.externalMemoryAvailable()) {
			TUtils.showShort(mContext, "未找到SD卡，保存失败");
			return;
		}
		
		if(mWrapBgView != null) {
			mWrapBgView.setDrawingCacheEnabled(true);
			Bitmap bmp = Bitmap.createBitmap(mWrapBgView.getDrawingCache());
			mWrapBgView.setDrawingCacheEnabled(false);
			mWrapBgView.destroyDrawingCache();

			if (bmp == null)
				return;
			
			UserModel userModel = CacheCenter.getInstance().getUserModel();
			String userFlagStr = "";
			// The user's tid is added to the name only when the username is empty. For example,
			// title "A", tid 7 and an empty username give "A7.jpg"; with a username set, the name
			// is just "A.jpg".
			if(userModel != null && StringUtils.isEmpty(userModel.getUsername())) {
				userFlagStr = "" + userModel.getTid();
			}
			String fileName = mFantuanModel.getTitle() + userFlagStr + ".jpg";

			new Thread(new SaveBitmapTask(this, fileName, bmp)).start();
		}
	}

	/**
	 * Runs off the main thread and holds the activity through a WeakReference, so the thread does
	 * not keep a finished activity reachable. It saves only if the activity is still reachable
	 * when run starts.
	 */
	private static class SaveBitmapTask implements Runnable {
		private final WeakReference<InviteFantuanActivity> activity;
		private final String fileName;
		private final Bitmap bitmap;

		public SaveBitmapTask(InviteFantuanActivity activity, String fileName, Bitmap bitmap) {
			this.activity = new WeakReference<>(activity);
			this.fileName = fileName;
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			try {
				if(activity.get() != null) {
					// Any exception thrown while saving falls into the catch below, so saveSuccess
					// is posted only after the media store call returns.
					final String mediaStorePath = ImageUtil.saveBitmapToMediaStore(activity.get(), bitmap, fileName);

					// The success toast is posted to the main looper because run executes on the
					// worker thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							activity.get().saveSuccess(mediaStorePath);
						}
					});
				}

			} catch (Exception e) {
				// Uses the application context because the activity may already be gone.
				// A toast needs the main looper, not this worker thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						TUtils.showShort(MainApplication.getApplication(), "图片保存失败");
					}
				});
			}
		}
	}

	/**
	 * Runs on the main thread and shows the path returned by the media store save.
	 */
	private void saveSuccess(String mediaStorePath) {
		TUtils.showShort(this, "图片已保存至：" + mediaStorePath);
	}
	
	/**
	 * Shares a snapshot of the same card used for saving, with the qr_icon_40 mipmap as thumbnail
	 * and a fixed welcome text.
	 */
	private void clickShare() {
		if(mWrapBgView != null) {
			mWrapBgView.setDrawingCacheEnabled(true);
			Bitmap bmp = Bitmap.createBitmap(mWrapBgView.getDrawingCache());
			
			UMImage image = new UMImage(this, bmp);
			UMImage thumb =  new UMImage(this, R.mipmap.qr_icon_40);
			image.setThumb(thumb);
			System.out.println("点击了分享");
			
	        // The panel offers Sina Weibo, QQ and WeChat. All four listener callbacks are empty,
	        // so the activity shows nothing on start, success, error or cancel.
	        new ShareAction(this)
	        .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN)
	        .withText("欢迎您使用米饭课堂")
	        .withMedia(image)
				.setCallback(new UMShareListener() {
	            @Override
	            public void onStart(SHARE_MEDIA share_media) {

	            }

	            @Override
	            public void onResult(SHARE_MEDIA share_media) {
	     
	            }

	            @Override
	            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

	            }

	            @Override
	            public void onCancel(SHARE_MEDIA share_media) {
	 
	            }
	        }).open();
		}

	}

	/**
	 * Every result is forwarded to UMShareAPI after super, so the share SDK can finish shares that
	 * return from another app.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
