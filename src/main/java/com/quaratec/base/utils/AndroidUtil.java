/*
 * Reads the screen size in pixels by asking the Activity's window manager for its default display
 * metrics, so it needs an Activity rather than any Context.
 */
package com.quaratec.base.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Description: 设备尺寸工具类
 */
public class AndroidUtil {
    private AndroidUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 设备屏幕宽度（像素）
     */
    public static int getDeviceWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    /**
     * 设备屏幕高度（像素）
     */
    public static int getDeviceHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        // A fresh DisplayMetrics is filled on each call, so the values follow the current
        // rotation.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
