/*
 * Groups Android permission names into fixed arrays for callers, checks whether any of a set is
 * not granted, and forwards runtime permission requests to the support library.
 */
package com.quaratec.base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Description: 权限操作工具类
 */
public class PermissionUtils {
    //SD写入权限
    public static final String[] PERMISSION_WRITE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] PERMISSION_PHOTO = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] PERMISSION_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Location, phone call, phone state and external storage are bundled so one check or request
     * covers all four.
     */
    public static final String[] PERMISSION_UM = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 判断是否欠缺权限
     *
     * @param context
     * @param permissions
     * @return
     */
    public static boolean lacksPermissions(Context context, String... permissions) {
        // Stops at the first denied permission; with no permissions passed the loop never runs and
        // the result is false.
        boolean flag = false;
        for (String permission : permissions) {
            if (lacksPermission(context, permission)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    private static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    public static void requestPermission(Activity context, String[] permissions, int requestCode) {
        // The user's answer arrives asynchronously in the activity's onRequestPermissionsResult,
        // carrying this requestCode to match it.
        ActivityCompat.requestPermissions(context, permissions, requestCode);
    }
}
