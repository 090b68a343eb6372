/*
 * Shows toasts from text or string resources in short or long durations, all gated by the shared
 * isShow flag. Messages of one to three characters are padded with three spaces on each side, so
 * "OK" becomes "   OK   ".
 */
package com.quaratec.base.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Description: Toast 工具类
 */
public class TUtils {
    private TUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 是否显示Toast
     */
    public static boolean isShow = true;

    /**
     * 短时间显示Toast
     *
     * @param context
     * @param message
     */
    public static void showShort(Context context, CharSequence message) {
        // This null check also guards the int overload, which reads resources from the context
        // before its own null check.
        if (null != context)
            show(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * 短时间显示Toast
     *
     * @param context
     * @param message
     */
    public static void showShort(Context context, int message) {
        if (null != context)
            show(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * 长时间显示Toast
     *
     * @param context
     * @param message
     */
    public static void showLong(Context context, CharSequence message) {
        if (null != context)
            show(context, message, Toast.LENGTH_LONG);
    }

    /**
     * 长时间显示Toast
     *
     * @param context
     * @param message
     */
    public static void showLong(Context context, int message) {
        if (null != context)
            show(context, message, Toast.LENGTH_LONG);
    }

    /**
     * 显示Toast
     *
     * @param message
     * @param duration
     */
    public static void show(Context context, CharSequence message, int duration) {
        // isShow is read on each call, so toggling it takes effect immediately.
        if (isShow) {
        	// Null or empty text skips padding and is still passed to makeText.
        	if(message != null && !"".equals(message) && message.length() <= 3){
        		message = "   "+message+"   ";
        	}
            if (null != context) {
                Toast toast = Toast.makeText(context, message, duration);
                toast.show();
            }
        }
    }

    /**
     * 显示Toast
     *
     * @param message
     * @param duration
     */
    public static void show(Context context, int message, int duration) {
        if (isShow) {
        	CharSequence msgT = context.getResources().getText(message);
        	// Unlike the text overload, an empty resource string shows no toast at all.
        	if(msgT != null && !"".equals(msgT.toString())){
        		if(msgT.length() <= 3){
                	msgT = "   "+msgT+"   ";
                }
        		if(null != context){
                	Toast toast =	Toast.makeText(context, msgT, duration);
            	    toast.show();
                }
        	}
        }
    }
}
