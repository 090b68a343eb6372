/*
 * Shows the upgrade prompt and carries out the upgrade. The caller's "INTENT_EXTRA_1" type decides
 * whether a skip button is offered, and the texts come from the cached app config. The update
 * button first secures write-storage permission, then downloads the channel-specific APK on a
 * worker thread with progress in a horizontal ProgressDialog. The file is checked for a matching
 * package name and signatures against the installed app, then handed to the system installer
 * through an ACTION_VIEW intent. Any failure in download, check or install lands in one catch that
 * dismisses the dialog and shows a failure toast.
 */
package com.quaratec.mifan.activity.common;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.android.walle.WalleChannelReader;
import com.quaratec.base.utils.AppUtils;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.PermissionUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.db.handler.MapDBHelper;
import com.quaratec.mifan.db.model.MapBean;
import com.quaratec.mifan.model.AppConfigModel;
import com.quaratec.mifan.utils.CalendarUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;

/**
 * app 升级页面
 */
public class AppUpdateActivity extends BusinessActivity {
    /**
     * Request code that ties the permission result in onRequestPermissionsResult back to the
     * update button's request.
     */
    public static final int REQUEST_CODE_PERMISSION_WRITE = 991;

    private TextView mTitleTextView;
    private TextView mCureentVersion;
    private TextView mContentTextView;
    private TextView mSkipBtn;
    private TextView mUpdateBtn;

    /**
     * Upgrade type: 1 forces the update and hides the skip button. Any other value allows
     * skipping, including the default 2 used when the extra is absent.
     */
    int mType = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);

        mType = getIntent().getIntExtra("INTENT_EXTRA_1",2);

        initView();
        loadData();
    }


    private void initView() {
        mTitleTextView = findViewById(R.id.titleTextView);
        mCureentVersion = findViewById(R.id.cureentVersion);
        mContentTextView = findViewById(R.id.contentTextView);
        mSkipBtn = findViewById(R.id.skipBtn);
        mUpdateBtn = findViewById(R.id.updateBtn);

        if (mType == 1) {
            //强制升级
            mSkipBtn.setVisibility(View.GONE);
        } else {
            mSkipBtn.setVisibility(View.VISIBLE);
        }

        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 更新显示日期
                MapDBHelper mapDBHelper = MapDBHelper.getInstance();
                // Reuses the stored row for the show-date key if present, so the value is
                // overwritten rather than duplicated.
                MapBean keyBean = mapDBHelper.getItemByKey(CacheCenter.ShowUpdateVersionDateKey);
                if (keyBean == null) {
                    keyBean = new MapBean();
                }
                Calendar calendar = Calendar.getInstance();//当前日期
                // Stores the day with its time part dropped, as epoch milliseconds in string form,
                // so the record marks the day the prompt was skipped rather than the moment.
                long today = CalendarUtils.toDateOnly(calendar).getTimeInMillis();

                keyBean.setKey(CacheCenter.ShowUpdateVersionDateKey);
                keyBean.setValue(""+today);
                mapDBHelper.insertOrUpdate(keyBean);
                closeActivity();
            }
        });
        mUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检查权限
                if (PermissionUtils.lacksPermissions(mActivity, PermissionUtils.PERMISSION_WRITE)) {
                    ActivityCompat.requestPermissions(mActivity, PermissionUtils.PERMISSION_WRITE,
                            REQUEST_CODE_PERMISSION_WRITE);
                } else {
                    startDownload();

                }

            }
        });
    }

    /**
     * Fills the texts only when a config is cached; otherwise the layout's defaults remain. The
     * version line shows the installed app's version name.
     */
    private void loadData() {
        if (CacheCenter.getInstance().getAppConfigModel() != null) {
            mTitleTextView.setText(CacheCenter.getInstance().getAppConfigModel().getVersionAdMessage());
            mContentTextView.setText(CacheCenter.getInstance().getAppConfigModel().getVersionAdContent());
            String versionName = AppUtils.getVersionName(mContext);
            mCureentVersion.setText("最新版本:" + versionName);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Becomes true only when WRITE_EXTERNAL_STORAGE is among the results with a grant value of
        // 0 (PERMISSION_GRANTED). A denial shows a toast and nothing is downloaded, and results
        // for other request codes are ignored.
        boolean commited = false;
        if (requestCode == REQUEST_CODE_PERMISSION_WRITE) {
            if (permissions.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    String permissionItem = permissions[i];
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissionItem)) {
                        if (grantResults[i] != 0) {
                            //没有开放权限
                            TUtils.showShort(mContext, "下载最新版app需要您开放存储权限!");
                        } else {
                            commited = true;
                        }
                    }
                }
            }

            if (commited) {
                startDownload();
            }
        }
    }
    private void startDownload() {
        // Without a cached config there is no download link, so nothing happens and no dialog is
        // shown.
        AppConfigModel configModel = CacheCenter.getInstance().getAppConfigModel();
        if (configModel == null) {
            return;
        }
        String downRootUrl = configModel.getVersionAdDownlink();
        String chanel = WalleChannelReader.getChannel(mContext.getApplicationContext());
        // The URL joins the config's download root, this build's Walle channel and a fixed suffix.
        // For example, root "base" and channel "c1" give "base-c1-release.apk".
        final String uri = downRootUrl + "-" + chanel + "-release.apk";
        //下载
        final ProgressDialog pd;  //进度条对话框

        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();

        // Network and file work run off the UI thread in the order download, three-second pause,
        // install. Any exception is caught here, including the ones installApk throws for a null
        // file or a failed package check.
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = getFileFromServer(uri, pd);
                    sleep(3000);
                    installApk(mContext, file);
                    pd.dismiss(); //结束掉进度条对话框
                } catch (Exception e) {
                    e.printStackTrace();
                    // Dismissal and the toast are posted to the UI thread because this catch runs
                    // on the worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();

                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 从服务器下载文件
     *
     * @param uri 下载地址
     * @param pd 进度条对话框
     * @return 下载的文件，存储不可用时为 null
     * @throws Exception
     */
    public File getFileFromServer(String uri, ProgressDialog pd) throws Exception {
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Downloads only when external storage is mounted. Otherwise it returns null, which
            // installApk then turns into an exception.
            URL url = new URL(uri);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The progress maximum comes from the response's content length, and progress is
            // reported in bytes, so both use the same unit.
            conn.setConnectTimeout(5000);
            //获取到文件的大小
            pd.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();

            long time = System.currentTimeMillis();
            // The millisecond prefix gives each download its own file name in the external storage
            // root, so an earlier file is not overwritten.
            File file = new File(Environment.getExternalStorageDirectory(), time + "updata.apk");
            file.getAbsolutePath();
            file.getAbsolutePath();
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            // Copies in 1 KB chunks, adding each chunk's length to the running total that drives
            // the progress bar.
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            try {
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    //获取当前下载量
                    pd.setProgress(total);
                }
            } finally {
                // Closed after a failed read or write as well; bis closes is.
                fos.close();
                bis.close();
                conn.disconnect();
            }
            // The completion toast is posted to the UI thread since this method runs on the
            // download thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(mActivity, "下载完成!", Toast.LENGTH_SHORT).show();
                }
            });
            return file;
        } else {
            return null;
        }
    }



    /**
     * 安装apk
     */
    private void installApk(Context context, File file) {
        // Throws rather than returning, so a null file or context, or a package failing
        // isSameSignedPackage, reaches the download thread's catch and its failure toast.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        if (file != null && context != null) {
            if (!isSameSignedPackage(context, file)) {
                LUtils.i("lxl  update->", "package mismatch.");
                throw new IllegalStateException("安装包校验失败");
            }
            // From Android N, a file URI shared with another app is rejected. So the APK is
            // exposed through the FileProvider authority with a temporary read grant, while older
            // versions use a plain file URI and a new-task flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                data = FileProvider.getUriForFile(context.getApplicationContext(), "com.quaratec.mifan.providers.CameraTempFileProvider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(data, "application/vnd.android.package-archive");
                LUtils.i("lxl  update->", ">>>==Build.VERSION_CODES.N");

            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                LUtils.i("lxl  update->", "<<<<<  Build.VERSION_CODES.N");
            }
        } else {
            LUtils.i("lxl  update->", "null.");
            throw new NullPointerException();
        }

        startActivity(intent);
    }

    private boolean isSameSignedPackage(Context context, File file) {
        PackageManager pm = context.getPackageManager();
        // Reads the package name and signatures from the downloaded APK without installing it. A
        // null result means the file could not be parsed as a package.
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Accepts only an archive that has at least one signature and whose signature array
            // equals the installed app's, element by element. A missing installed package also
            // gives false.
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
