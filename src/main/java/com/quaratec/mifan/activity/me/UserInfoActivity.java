/*
 * Shows the signed-in user's stored profile and lets the user change the avatar, open the name,
 * email and password editors, or log out. For a new avatar, a dialog picks camera or album. The
 * camera path may wait on a permission prompt, then writes into a cache file shared through a
 * FileProvider. The album path opens the crop library's picker. Both results reach
 * onActivityResult, which starts a square crop into another cache file. The cropped file is
 * uploaded to Qiniu with a token fetched from the server, the image URL is sent in a profile
 * update, and the returned user is cached and redrawn.
 */
package com.quaratec.mifan.activity.me;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.quaratec.base.utils.FileUtil;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.StorageUtils;
import com.quaratec.base.utils.StringUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.data.Keys;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.db.handler.MapDBHelper;
import com.quaratec.mifan.db.model.MapBean;
import com.quaratec.mifan.manager.request.RequestUserManager;
import com.quaratec.mifan.model.UserModel;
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

public class UserInfoActivity extends BusinessActivity {

    /**
     * Request code for the storage permission; onRequestPermissionsResult matches it to open the
     * album picker once access is granted.
     */
    public static final int ALBUM_STORAGE_PERMISSION_REQUEST = 254;
    /**
     * Request code for the camera permission; when granted, the pending code and file below are
     * used to launch the capture.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 255;
    /**
     * Authority passed to FileProvider.getUriForFile in both sendCameraRequest and
     * onEndCameraRequest, so the grant and the revoke refer to the same Uri.
     */
    private static final String CAMERA_TEMP_FILE_PROVIDER =
            "com.quaratec.mifan.providers.CameraTempFileProvider";
    private static final int AVATAR_IMAGE_SIZE = 200;

    /**
     * Matched in the same onActivityResult switch as Crop.REQUEST_PICK and Crop.REQUEST_CROP, so
     * it must differ from both.
     */
    private static final int SELECT_CAMERA_REQUEST_CODE = 0x02;// 拍照选择
    public static final int APP_UPDATE_REQUEST_CODE = 1229;
    //拍照相关的临时变量
    private File pendingCameraRequestTempFile;
    /**
     * Kept while the camera permission prompt is open, so onRequestPermissionsResult can launch
     * the capture with the same request code and output file.
     */
    private int pendingCameraRequestCode;
    /**
     * Output file of the current capture, read in onActivityResult; it is set even while capture
     * waits on permission, because sendCameraRequest returns the file in that case too.
     */
    private File photoTempFile;

    private ImageView avatarImageView;
    private TextView usenameTextView;
    private TextView emainTextView;
    private LinearLayout avatarBtn;

    /**
     * 需要关闭的临时文件
     */
    private final List<File> tempFiles = new ArrayList<>();

    /**
     * Looks up the views and wires each row: the avatar row opens a source dialog, three rows open
     * editor screens with a titleName extra, and the logout button ends the session.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        LinearLayout nameBtn = (LinearLayout) findViewById(R.id.nameBtn);
        LinearLayout emailBtn = (LinearLayout) findViewById(R.id.emailBtn);
        LinearLayout passwordBtn = (LinearLayout) findViewById(R.id.passwordBtn);
        LinearLayout improveBtn = (LinearLayout) findViewById(R.id.improveBtn);
        Button logoutBtn = (Button) findViewById(R.id.logoutBtn);
        TitleView titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setOnTitleViewClickListener(this);
        avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
        usenameTextView = (TextView) findViewById(R.id.usenameTextView);
        emainTextView = (TextView) findViewById(R.id.emainTextView);
        avatarBtn = (LinearLayout) findViewById(R.id.avatarBtn);

        avatarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("点击了头像");
                final CharSequence[] items = {"拍照上传", "从相册选择"};
                AlertDialog dlg = new AlertDialog.Builder(mContext)
                        .setTitle("选择图片来源")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                // Index 1 is the album and any other index, here 0, starts the
                                // camera, so the order of items must match this check.
                                if (item == 1) {
                                    pickImageFromAlbum();
                                } else {
                                    toGetCameraImage();
                                }
                            }
                        })
                        .create();
                dlg.show();
            }
        });

        nameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("设置姓名");
                Intent intent = new Intent(UserInfoActivity.this, UpdateUserinfoActivity.class);
                intent.putExtra("titleName", "姓名");
                startActivity(intent);
            }
        });

        emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("设置邮箱");
                Intent intent = new Intent(UserInfoActivity.this, UpdateUserinfoActivity.class);
                intent.putExtra("titleName", "邮箱");
                startActivity(intent);
            }
        });

        passwordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("设置密码");
                Intent intent = new Intent(UserInfoActivity.this, UserPasswordActivity.class);
                intent.putExtra("titleName", "密码");
                startActivity(intent);
            }
        });

        improveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("设置完善资料");
                Intent intent = new Intent(UserInfoActivity.this, UpdateUserinfoActivity.class);
                intent.putExtra("titleName", "邮箱");
                startActivity(intent);
            }
        });

        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("设置登出");
                // With no token there is no server session to end, so only the local cache is
                // cleared and the screen stays open.
                String token = CacheCenter.getInstance().getToken();
                if (StringUtils.isEmpty(token)) {
                    CacheCenter.getInstance().clearnCacheData();
                    return;
                }
                // Without a network connection a toast is shown and the session is left as it is.
                if (!NetWorkUtils.isNetConnect(mActivity)) {
                    TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
                    return;
                }
                // Success and failure both clear the local cache and close the screen, so the user
                // is logged out locally even when the server call fails.
                RequestUserManager.getInstance().requestLogout(mContext, token).subscribe(new Observer<BaseResponseBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponseBean baseResponseBean) {
                        //清理数据库
                        CacheCenter.getInstance().clearnCacheData();
                        closeActivity();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LUtils.e(e);
                        CacheCenter.getInstance().clearnCacheData();
                        closeActivity();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the name, email and avatar are redrawn from the stored record
        // after returning from the edit screens.
        initViewData();
    }

    /**
     * 设置数据
     */
    private void initViewData() {
        // Reads the user JSON stored under the user key and parses it with Gson. If nothing is
        // stored, or the JSON parses to null, the views keep their current content.
        Gson gson = new Gson();
        MapBean mb = MapDBHelper.getInstance().getItemByKey(Keys.MAP_KEY_USER_BEAN_M1);
        if (mb != null) {
            String userJson = mb.getValue();
            UserModel userModel = gson.fromJson(userJson, UserModel.class);
            if (userModel != null) {
                String imageUrl = userModel.getAvatarUrl();
                // Disk caching is turned off, so a stale disk copy is not reused for the avatar.
                Glide.with(this)
                        .load(imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(avatarImageView);
                usenameTextView.setText(userModel.getUsername());
                emainTextView.setText(userModel.getEmail());
            }
        }
    }

    /**
     * 获取上传token
     */
    private void getUploadToken(final Uri uploadUri) {
        // Requests an upload token, passing "mf-avatar", and hands the token and the cropped
        // file's Uri to qnUpload. On error the failure is only logged, no message is shown and the
        // avatar is left unchanged.
        RequestUserManager.getInstance().requestQiniuToken(mContext, "mf-avatar").subscribe(new Observer<BaseResponseBean<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponseBean<String> stringBaseResponseBean) {
                String qiniuToken = stringBaseResponseBean.getData();
                System.out.println("qiniuToken:" + qiniuToken);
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
     * 文件上传到七牛
     *
     * @param uploadToken
     */
    private void qnUpload(String uploadToken, Uri fileUri) {
        // Each upload uses a random UUID as its key, so every new avatar gets its own name and
        // URL.
        UploadManager uploadManager = new UploadManager(Constants.getUploadConfiguration());
        String filename = UUID.randomUUID().toString();
        uploadManager.put(fileUri.getPath(), filename, uploadToken,
                new UpCompletionHandler() {
                    public void complete(String key, ResponseInfo info,
                                         JSONObject response) {
                        // Only a successful upload continues. The public URL is the image host
                        // plus the key Qiniu returns; any other outcome changes nothing on screen.
                        if (info.isOK()) {
                            String imgUrl = Constants.getImageHost("http://img.avatar-cdn.example/") + key;

                            Glide.with(mActivity)
                                    .load(imgUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(avatarImageView);
                            // The new image is already shown before the server confirms it;
                            // uploadAvatar then saves the URL and redraws from the user the server
                            // returns.
                            uploadAvatar(imgUrl);
                        }
                    }
                }, null);
    }

    /**
     * 最终上传到后台平台
     *
     * @param imgUrl
     */
    private void uploadAvatar(String imgUrl) {
        // Sends only the new avatar URL in the profile update, with the other arguments passed as
        // 0 or null. A returned user replaces the cached one and the views are redrawn; an error
        // is shown as a toast.
        String token = CacheCenter.getInstance().getToken();
        if (!NetWorkUtils.isNetConnect(mActivity)) {
            TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
            return;
        }
        RequestUserManager.getInstance().requestUpdate(mContext, token, 0, null, null, null, null,
                imgUrl, null, 0, null).subscribe(new Observer<BaseResponseBean<UserModel>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponseBean<UserModel> userModelBaseResponseBean) {
                UserModel um = userModelBaseResponseBean.getData();
                if (um != null) {
                    CacheCenter.getInstance().updateUserModel(um);
                    initViewData();
                }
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

    /**
     * 从相册选择图片
     */
    protected void pickImageFromAlbum() {
        // When storage permission is missing, checkSelfPermissionFromAlbum requests it and returns
        // false. The picker then opens from onRequestPermissionsResult instead.
        if (checkSelfPermissionFromAlbum()) {
            Crop.pickImage(this);
        }
    }

    /**
     * 拍照选择
     */
    private void toGetCameraImage() {
        // The returned file is null when the device has no camera or setup throws;
        // onActivityResult checks photoTempFile for null before using it.
        photoTempFile = sendCameraRequest(SELECT_CAMERA_REQUEST_CODE);
        tempFiles.add(photoTempFile);
    }

    /**
     * 处理剪切
     *
     * @param resultCode
     * @param result
     */
    private void handleCrop(int resultCode, Intent result) {
        // RESULT_OK carries the cropped file's Uri, which goes on to upload. Crop.RESULT_ERROR
        // shows a format message, and a cancel does nothing.
        if (resultCode == RESULT_OK) {
            Uri outputUri = Crop.getOutput(result);
            getUploadToken(outputUri);
        } else if (resultCode == Crop.RESULT_ERROR) {
            TUtils.showShort(this, "不支持当前格式图片");
        }
    }

    /**
     * Crops the captured or picked image to a square, written to a new randomly named file under
     * photos/ in the cache dir. The result returns to onActivityResult as Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri data) {
        // 目标将File换成Uri
        String filename = UUID.randomUUID().toString() + ".jpg";
        File outputTempFile = new File(getCacheDir(), "photos/" + filename);
        tempFiles.add(outputTempFile);
        // The photos/ directory must exist before the crop library writes its output there.
        FileUtil.createParentDirs(outputTempFile);
        Uri destination = Uri.fromFile(outputTempFile);
        Crop.of(data, destination).asSquare().start(this);
    }

    /**
     * 检查从相册选取的权限
     *
     * @return
     */
    protected boolean checkSelfPermissionFromAlbum() {
        // Returns true only when the permission is already held; otherwise it starts the prompt
        // and returns false.
        boolean isAllowed = true;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            isAllowed = false;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    ALBUM_STORAGE_PERMISSION_REQUEST);
        }
        return isAllowed;
    }

    /**
     * 拍"原相片"
     *
     * @param requestCode 请求代码（onActivityResult()会处理这个参数）
     * @return
     */
    protected File sendCameraRequest(int requestCode) {
        // Returns null when neither a back nor a front camera feature exists, or when setup
        // throws. Otherwise it returns the new cache file, both when capture starts at once and
        // when it waits on the camera permission prompt.
        File tempFile = null;
        try {
            // 检查是否有摄像机
            PackageManager packageManager = getPackageManager();
            if (!(packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                    || packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))) {
                TUtils.showShort(mContext, "您的设备不支持拍照");
                return null;
            }

            // 大图片存储到FileProvider的临时文件中
            String filename = UUID.randomUUID().toString() + ".jpg";
            tempFile = new File(getCacheDir(), "photos/" + filename);
            FileUtil.createParentDirs(tempFile);

            // 检查相机权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Code and file are stored so the capture can resume with the same output file
                // after the user grants the permission.
                this.pendingCameraRequestCode = requestCode;
                this.pendingCameraRequestTempFile = tempFile;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
                return tempFile;
            }

            sendCameraRequest(requestCode, tempFile);
        } catch (Exception e) {
            e.printStackTrace();
            TUtils.showShort(mContext, "初始化相机失败！");
            LUtils.e(e);
            return null;
        }
        return tempFile;
    }

    private void sendCameraRequest(int requestCode, File tempFile) {
        // Exposes the cache file as a content Uri. Each app that can handle the capture intent
        // gets read and write grants on it, because the camera app writes the photo into this Uri.
        Uri uri = FileProvider.getUriForFile(this, CAMERA_TEMP_FILE_PROVIDER, tempFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        startActivityForResult(intent, requestCode);
    }

    /**
     * Withdraws the grants given in sendCameraRequest once capture has returned; the same
     * authority and file give the same Uri.
     */
    protected void onEndCameraRequest(File tempFile) {
        Uri uri = FileProvider.getUriForFile(this, CAMERA_TEMP_FILE_PROVIDER, tempFile);
        revokeUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * A granted permission goes on to the album or the camera the user chose; the camera takes the
     * code and file kept pending by sendCameraRequest.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array or a denial ends here, with no message to the user.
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
        // All three request codes arrive here: capture and pick lead into beginCrop, and the crop
        // result goes to handleCrop.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_CAMERA_REQUEST_CODE: // 拍照
                // Whether a photo was taken is judged from the file, so cropping starts only when
                // the file exists and is not empty.
                if (photoTempFile != null) {
                    try {
                        onEndCameraRequest(photoTempFile);// 撤销临时文件的URI授权
                        if (photoTempFile.exists() && StorageUtils.getFileSize(photoTempFile) > 0) {
                            beginCrop(Uri.fromFile(photoTempFile));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case Crop.REQUEST_PICK: // 从手机选择
                if (resultCode == RESULT_OK) {
                    // The picker returns the chosen image's Uri in data, and that Uri is cropped
                    // just as the camera file is.
                    beginCrop(data.getData());
                }
                break;
            case Crop.REQUEST_CROP: // 剪裁
                handleCrop(resultCode, data);
                break;
        }
    }
}
