/*
 * Static lookups of app and device facts: version name and a channel meta-data value from the
 * PackageManager, brand, model and OS release from Build, and operator name and IMEI from the
 * TelephonyManager. Failures become an empty string or null instead of an exception, so callers
 * must check the return value.
 */
package com.quaratec.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Description: 应用与系统信息工具类
 */
public class AppUtils {
    private AppUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 当前应用的版本名称；读取失败时为空字符串
     */
    public static String getAppVersionName(Context context) {
        try {
            // Flags 0 is enough because only versionName is read; a null name and a missing
            // package both end as an empty string.
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 同 getAppVersionName
     */
    public static String getVersionName(Context context) {
        return getAppVersionName(context);
    }

    /**
     * 清单 meta-data UMENG_CHANNEL 的值；没有时为 null
     */
    public static String getUMengChannelId(Context context) {
        try {
            // GET_META_DATA is required, otherwise metaData comes back null and the method returns
            // null.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("UMENG_CHANNEL");
                // The Bundle value is read as an Object because a purely numeric manifest value is
                // stored as a number; toString covers both forms.
                return channel == null ? null : channel.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 手机品牌
     */
    public static String getOsBrandName() {
        return Build.BRAND;
    }

    /**
     * 手机型号
     */
    public static String getOsModelName() {
        return Build.MODEL;
    }

    /**
     * 系统版本号，如 "9"
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 系统类型
     */
    public static String getOsType() {
        return "android";
    }

    /**
     * 网络运营商名称；取不到时为 null
     */
    public static String getOperators(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? null : tm.getNetworkOperatorName();
    }

    /**
     * 设备 IMEI；没有 READ_PHONE_STATE 权限（或系统不再给出）时为空字符串
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws SecurityException without the phone-state permission; that case
            // and a null service both end as an empty string.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
