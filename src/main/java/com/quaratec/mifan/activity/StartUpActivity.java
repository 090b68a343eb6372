/*
 * Holds the launch screen until two events have happened, a two-second delay and the end of the
 * permission step, in either order, then calls JumpManager.checkOpenAdJump. The app config request
 * starts alongside and is not waited for.
 */
package com.quaratec.mifan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.quaratec.base.utils.PermissionUtils;
import com.quaratec.mifan.R;
import com.quaratec.mifan.manager.JumpManager;
import com.quaratec.mifan.manager.request.RequestCommonManager;

/**
 * 应用启动界面
 *
 */
public class StartUpActivity extends BusinessActivity {

    public static final int REQUEST_CODE_PERMISSION_COLLECTION = 990;
    /**
     * Counts finished events; the jump is taken once it reaches JUMP_STEP.
     */
    public int currStep = 0;
    public static  final  int JUMP_STEP = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);
        getPermissions();
        checkJump();
        RequestCommonManager.getInstance().requestGetAppConfig(mContext);
    }

    public void checkJump(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                currStep++;
                checkStep();
            }
        },2000);
    }

    public void checkStep(){
        // Example: with permissions already held, getPermissions raises the count to 1 at once and
        // the timer raises it to 2 two seconds later, which triggers the jump.
        if (currStep>=JUMP_STEP){
            JumpManager.checkOpenAdJump(mActivity);
        }
    }

    //获取权限
    private void getPermissions(){
        if (PermissionUtils.lacksPermissions(mContext,
                PermissionUtils.PERMISSION_UM)) {
            ActivityCompat.requestPermissions(this,
                    PermissionUtils.PERMISSION_UM, REQUEST_CODE_PERMISSION_COLLECTION);
        }else {
            currStep++;
            checkStep();
        }
    }

    /**
     * 权限请求结束后（无论是否授予）进入下一步
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            currStep++;
            checkStep();
    }
}
