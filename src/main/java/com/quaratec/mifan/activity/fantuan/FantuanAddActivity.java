/*
 * Screen for creating a fantuan, or editing one passed in as the FantuanModel extra. onCreate
 * loads the type entries into mTypeList, a list it shares with the grid adapter, and fills the
 * form when editing. The picture comes from the album or the camera; either source goes through a
 * square crop into the cache directory, then an upload token is fetched, the file is put to Qiniu
 * under a random key and mImageUrl is set. The title bar's right action checks image, title,
 * selected type and intro in that order, then sends an update or a create request and closes the
 * screen on success.
 */
package com.quaratec.mifan.activity.fantuan;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.quaratec.base.utils.FileUtil;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.ScreenUtils;
import com.quaratec.base.utils.StorageUtils;
import com.quaratec.base.utils.StringUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.activity.fantuan.adapter.FantuanAddAdapter;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.holder.ItemClickListener;
import com.quaratec.mifan.manager.request.RequestCommonManager;
import com.quaratec.mifan.manager.request.RequestFantuanManager;
import com.quaratec.mifan.manager.request.RequestUserManager;
import com.quaratec.mifan.model.DictModel;
import com.quaratec.mifan.model.FantuanModel;
import com.quaratec.net.bean.BaseResponseArrayBean;
import com.quaratec.net.bean.BaseResponseBean;
import com.quaratec.net.data.Constants;
import com.soundcloud.android.crop.Crop;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class FantuanAddActivity extends BusinessActivity {

    private ImageView mFantuanImageView;
    private EditText mFantuanTitle;
    private LinearLayout mLinearLayout;
    private TextView mTextView11;
    private RecyclerView mRvRoot;
    private TitleView mTitleView;
    private EditText mFantuanIntro;

    private String bitmapData;
    public ItemClickListener itemClickListener;

    /**
     * Type entries shown in the grid; the adapter holds this same list object, so it is refilled
     * in place and never replaced.
     */
    List<DictModel> mTypeList;
    FantuanAddAdapter mFantuanAddAdapter;
    /**
     * Non-null only in edit mode; it decides update versus create and which type entry starts
     * selected.
     */
    private FantuanModel mFantuanModel;

    /**
     * Request code of the camera intent; onActivityResult tells it apart from Crop.REQUEST_PICK
     * and Crop.REQUEST_CROP.
     */
    private static final int SELECT_CAMERA_REQUEST_CODE = 2;
    private static final int AVATAR_IMAGE_SIZE = 200;
    /**
     * Authority passed to FileProvider.getUriForFile for the photo file, both when granting and
     * when revoking access.
     */
    private static final String CAMERA_TEMP_FILE_PROVIDER
            = "com.quaratec.mifan.providers.CameraTempFileProvider";
    /**
     * File the camera writes to; it is set even while the camera waits for permission, and read
     * back in onActivityResult.
     */
    private File photoTempFile;
    /**
     * Camera photo files and crop output files created here are added to this list.
     */
    private final List<File> tempFiles = new ArrayList<File>();

    /**
     * Address of the current image; empty until an upload succeeds or edit data is loaded, and
     * submission is refused while it is empty.
     */
    String mImageUrl;
    public static final int ALBUM_STORAGE_PERMISSION_REQUEST = 0xFE;
    private static final int CAMERA_PERMISSION_REQUEST = 0xFF;
    /**
     * Code and file of a camera request held while the CAMERA permission dialog is open, used once
     * it is granted.
     */
    private int pendingCameraRequestCode;
    private File pendingCameraRequestTempFile;
    public static final int APP_UPDATE_REQUEST_CODE = 1229;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fantuan_add);
        mTypeList = new ArrayList<DictModel>();
        initView();
        // The type list loads asynchronously; its callback reads mFantuanModel to choose the
        // preselected entry.
        requestFantuanFeilei();

        mFantuanImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("点击了头像");
                CharSequence[] items = {"拍照上传", "从相册选择"};
                Dialog dialog = new AlertDialog.Builder(mContext).setTitle("选择图片来源")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 1 is the album entry; any other index, here 0, opens the
                                // camera.
                                if (which == 1) {
                                    pickImageFromAlbum();
                                } else {
                                    toGetCameraImage();
                                }
                            }
                        }).create();
                dialog.show();
            }
        });

        // A missing extra means create mode and the form stays blank.
        mFantuanModel = (FantuanModel) getIntent().getSerializableExtra("FantuanModel");
        if (mFantuanModel != null) {
            loadEditData();
        }
    }

    /**
     * Fills the form from the edited model and adopts its image address as the current one, so an
     * edit passes the image check without a new upload. Glide keeps no disk cache copy of the
     * image.
     */
    private void loadEditData() {
        Glide.with(mContext).load(mFantuanModel.getImageUrl())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(mFantuanImageView);
        mFantuanTitle.setText(mFantuanModel.getTitle());
        mFantuanIntro.setText(mFantuanModel.getIntro());
        mImageUrl = mFantuanModel.getImageUrl();
    }

    @Override
    public void onTvRightClick(View view) {
        // If several entries were flagged, the loop keeps the last one it meets.
        DictModel model = null;
        for (DictModel dictModel : mTypeList) {
            if (dictModel.isSelected) {
                model = dictModel;
            }
        }
        final String titleStr = mFantuanTitle.getText().toString();
        final String introStr = mFantuanIntro.getText().toString();

        // Checks stop at the first failure, so one message shows at a time; e.g. a blank title
        // with no type selected reports only the title.
        if (StringUtils.isEmpty(mImageUrl)) {
            TUtils.showShort(mContext, "请上传饭团图片");
            return;
        } else if (StringUtils.isEmpty(titleStr)) {
            TUtils.showShort(mContext, "请输入饭团名称");
            return;
        } else if (model == null) {
            TUtils.showShort(mContext, "请选择饭团类型");
            return;
        } else if (StringUtils.isEmpty(introStr)) {
            TUtils.showShort(mContext, "请输入饭团介绍");
            return;
        }

        String token = CacheCenter.getInstance().getToken();
        // The type value is always 1, for create and update alike.
        String typeStr = 1 + "";
        final String fkDictTid = model.tid + "";
        final String fkDictName = model.name + "";

        // Edit mode sends an update for the existing tid; create mode below sends the same fields
        // without one.
        if (mFantuanModel != null) {
            final String fkFantuanTid = mFantuanModel.getTid() + "";
            if (!NetWorkUtils.isNetConnect(mActivity)) {
                TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
                return;
            }
            RequestFantuanManager.getInstance().requestUpdate(mContext, token, fkFantuanTid, mImageUrl,
                    titleStr, typeStr, introStr, fkDictTid, fkDictName)
                    .subscribe(new Observer<BaseResponseBean<FantuanModel>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(BaseResponseBean<FantuanModel> fantuanModelBaseResponseBean) {
                            // The passed-in model is updated in place with the sent values before
                            // the screen closes.
                            mFantuanModel.setImageUrl(mImageUrl);
                            mFantuanModel.setIntro(introStr);
                            mFantuanModel.setFkDictTid(Long.parseLong(fkDictTid));
                            mFantuanModel.setFkDictName(fkDictName);
                            closeActivity();
                        }

                        @Override
                        public void onError(Throwable e) {
                            TUtils.showShort(mContext, e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            System.out.println("创建饭团");
            if (!NetWorkUtils.isNetConnect(mActivity)) {
                TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
                return;
            }
            // Connectivity is checked in each branch before its request, so nothing is sent
            // offline.
            RequestFantuanManager.getInstance().requestCreate(mContext, token, mImageUrl, titleStr,
                    typeStr, introStr, fkDictTid, fkDictName)
                    .subscribe(new Observer<BaseResponseBean<FantuanModel>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(BaseResponseBean<FantuanModel> fantuanModelBaseResponseBean) {
                            closeActivity();
                        }

                        @Override
                        public void onError(Throwable e) {
                            TUtils.showShort(mContext, e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    private void initView() {
        mFantuanImageView = (ImageView) findViewById(R.id.fantuanImageView);
        mFantuanTitle = (EditText) findViewById(R.id.fantuanTitle);
        mLinearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        mTextView11 = (TextView) findViewById(R.id.textView11);
        mRvRoot = (RecyclerView) findViewById(R.id.rvRoot);
        mFantuanIntro = (EditText) findViewById(R.id.fantuanIntro);

        mTitleView = (TitleView) findViewById(R.id.titleView);
        mTitleView.setOnTitleViewClickListener(this);

        // Four columns; the adapter is given the shared list and the screen width.
        mRvRoot.setLayoutManager(new GridLayoutManager(mContext, 4));
        mFantuanAddAdapter = new FantuanAddAdapter(mTypeList, mActivity, ScreenUtils.getScreenWidth(mContext));
        mRvRoot.setAdapter(mFantuanAddAdapter);
    }

    /**
     * Loads the type entries from the dictionary under tid 280 and replaces the contents of
     * mTypeList, then redraws the grid. Without a network only a message shows and the list stays
     * empty, so submission later stops at the type check.
     */
    public void requestFantuanFeilei() {
        String fkDictTid="280";
        if (!NetWorkUtils.isNetConnect(mActivity)) {
            TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
            return;
        }
        RequestCommonManager.getInstance().requestGetDict(mContext, fkDictTid)
                .subscribe(new Observer<BaseResponseArrayBean<DictModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponseArrayBean<DictModel> dictModelBaseResponseArrayBean) {
                        // Clearing and refilling keeps the adapter's reference to the same list
                        // valid.
                        mTypeList.clear();
                        List<DictModel> mList = dictModelBaseResponseArrayBean.getData();
                        mTypeList.addAll(mList);

                        // preselect the type of the fantuan being edited
                        for (DictModel dictModel : mTypeList) {
                            // Every other entry is cleared, so in create mode nothing starts
                            // selected; e.g. an edited type tid of 5 marks only the entry whose
                            // tid is 5.
                            if (mFantuanModel != null
                                    && mFantuanModel.getFkDictTid().longValue() == dictModel.tid) {
                                dictModel.isSelected = true;
                                continue;
                            }
                            dictModel.isSelected = false;
                        }
                        mFantuanAddAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; the grid stays as it was.
                        LUtils.e(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Puts the file at fileUri's local path to Qiniu under a fresh UUID key; the final null passes
     * no extra upload options. On success the returned key is appended to the image host to form
     * mImageUrl and the preview reloads from that address; on failure nothing changes and no
     * message shows.
     */
    private void qnUpload(String uploadToken, Uri fileUri) {
        UploadManager uploadManager = new UploadManager(Constants.getUploadConfiguration());

        String filename = UUID.randomUUID().toString();

        uploadManager.put(fileUri.getPath(), filename, uploadToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isOK()) {
                            mImageUrl = Constants.getImageHost("http://img.images.example/") + key;
                            Glide.with(mContext).load(mImageUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(mFantuanImageView);
                        }
                    }
                }, null);
    }

    /**
     * First step of the upload chain: fetch a Qiniu token for mf-avatar, then hand it with the
     * cropped file to qnUpload. A failed token request is only logged, so the image stays
     * unchanged.
     */
    private void getUploadToken(final Uri uploadUri) {
        RequestUserManager.getInstance().requestQiniuToken(mContext, "mf-avatar").subscribe(new Observer<BaseResponseBean<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseResponseBean<String> stringBaseResponseBean) {
                String qiniuToken = stringBaseResponseBean.getData();
                qnUpload(qiniuToken, uploadUri);
            }

            @Override
            public void onError(Throwable e) {
                LUtils.e(e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Opens the picker at once when read permission is held; otherwise the permission dialog is
     * shown and onRequestPermissionsResult opens the picker on grant.
     */
    protected void pickImageFromAlbum() {
        if (checkSelfPermissionFromAlbum()) {
            Crop.pickImage(this);
        }
    }

    /**
     * Stores the returned file so onActivityResult can find the photo; it is null when the device
     * has no camera or setup fails.
     */
    private void toGetCameraImage() {
        photoTempFile = sendCameraRequest(SELECT_CAMERA_REQUEST_CODE);
        tempFiles.add(photoTempFile);
    }

    /**
     * A successful crop sends its output to the upload chain, a crop error shows an
     * unsupported-format message, and a cancelled crop does nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            Uri outputUri = Crop.getOutput(result);

            getUploadToken(outputUri);
        } else if (resultCode == Crop.RESULT_ERROR) {
            TUtils.showShort(this, "不支持当前格式图片");
        }
    }

    /**
     * Crops the source into a new UUID-named JPEG in the cache directory's photos folder, creating
     * parent folders first so the crop can write there. asSquare fixes the crop to a 1:1 ratio,
     * and the result arrives as Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri data) {
        String filename = UUID.randomUUID().toString() + ".jpg";
        File outputTempFile = new File(getCacheDir(), "photos/" + filename);
        tempFiles.add(outputTempFile);
        FileUtil.createParentDirs(outputTempFile);
        Uri destination = Uri.fromFile(outputTempFile);
        Crop.of(data, destination).asSquare().start(this);
    }

    /**
     * Returns true only when read permission is already granted; false means a permission dialog
     * was just shown, answered under ALBUM_STORAGE_PERMISSION_REQUEST.
     */
    protected boolean checkSelfPermissionFromAlbum() {
        boolean isPermission = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    ALBUM_STORAGE_PERMISSION_REQUEST);
        } else {
            isPermission = true;
        }
        return isPermission;
    }

    /**
     * Prepares a UUID-named JPEG path in the cache photos folder and starts the camera, or,
     * without CAMERA permission, saves the code and file and asks for permission so
     * onRequestPermissionsResult can start it. The file is returned in both cases; without a back
     * or front camera, or on any exception, a message shows and null is returned.
     */
    protected File sendCameraRequest(int requestCode) {
        File photoTempFile = null;
        try {
            PackageManager packageManager = getPackageManager();
            if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                    && !packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                TUtils.showShort(mContext, "您的设备不支持拍照");
            } else {
                String filename = UUID.randomUUID().toString() + ".jpg";
                photoTempFile = new File(getCacheDir(), "photos/" + filename);
                FileUtil.createParentDirs(photoTempFile);
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    pendingCameraRequestCode = requestCode;
                    pendingCameraRequestTempFile = photoTempFile;
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            CAMERA_PERMISSION_REQUEST);
                } else {
                    sendCameraRequest(requestCode, photoTempFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            TUtils.showShort(mContext, "初始化相机失败！");
            LUtils.e(e);
            photoTempFile = null;
        }
        return photoTempFile;
    }

    private void sendCameraRequest(int requestCode, File photoTempFile) {
        // The camera app receives a content URI from FileProvider rather than a file URI.
        Uri photoFile = FileProvider.getUriForFile(this,
                CAMERA_TEMP_FILE_PROVIDER, photoTempFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFile);
        // let every camera app that can handle the intent write to the file
        List<ResolveInfo> resInfoList = getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Each matching app gets read and write access to that URI, since the capturing app is not
        // known in advance.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, photoFile,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Withdraws the read and write grants given for this file's URI once the camera has returned.
     */
    protected void onEndCameraRequest(File photoTempFile) {
        Uri photoFile = FileProvider.getUriForFile(this,
                CAMERA_TEMP_FILE_PROVIDER, photoTempFile);
        revokeUriPermission(photoFile,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * A granted permission goes on to the album or the camera the user chose; the camera takes the
     * code and file kept pending by sendCameraRequest.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array (a cancelled dialog) or a denial does nothing.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (requestCode == ALBUM_STORAGE_PERMISSION_REQUEST) {
            Crop.pickImage(this);
        } else if (requestCode == CAMERA_PERMISSION_REQUEST) {
            sendCameraRequest(pendingCameraRequestCode, pendingCameraRequestTempFile);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_CAMERA_REQUEST_CODE:
                // The camera result code is not checked; a file that exists and is non-empty is
                // taken as a captured photo and sent to the crop.
                if (photoTempFile != null) {
                    try {
                        // Grants are withdrawn before the file is examined.
                        onEndCameraRequest(photoTempFile);
                        if (photoTempFile.exists() && StorageUtils.getFileSize(photoTempFile) > 0) {
                            beginCrop(Uri.fromFile(photoTempFile));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Only an accepted pick goes on; its URI from the result intent is the crop source.
            case Crop.REQUEST_PICK:
                if (resultCode == RESULT_OK) {
                    beginCrop(data.getData());
                }
                break;
            // Every crop outcome goes to handleCrop, which decides by result code.
            case Crop.REQUEST_CROP:
                handleCrop(resultCode, data);
                break;

        }
    }
}
