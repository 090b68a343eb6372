/*
 * Screen size in pixels from resource display metrics, plus the status bar height taken from
 * DensityUtil; the two size methods compute exactly what ScreenUtils does. No state is kept, and
 * each call reads the metrics afresh.
 */
package com.quaratec.base.utils;

import android.content.Context;

/**
 * Description: 系统相关工具类
 */
public class SystemUtil {
    private SystemUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 屏幕宽度（像素），随当前方向变化
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（像素），随当前方向变化
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏高度；系统没有该尺寸时为 0
     */
    public static int getStatusBarHeight(Context context) {
        return DensityUtil.getStatusBarHeight(context);
    }
}
