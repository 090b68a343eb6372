/*
 * Converts between dp, sp and pixels using the context's display metrics, reads the system status
 * bar height, and resizes or repositions views by editing their layout params or text size.
 */
package com.quaratec.base.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Description: 设备密度相关工具类
 */
public class DensityUtil {

    public static int EXACT_SCREEN_HEIGHT;

    public static int EXACT_SCREEN_WIDTH;

    public static int dp2px(Context context, int dpValue) {
        // applyDimension multiplies by density and the cast truncates: 3 dp at density 2.75 gives
        // 8.25, returned as 8.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * The cast truncates, as in dp2px: at density 1.5, 5 px is 3.33 dp and returns 3.
     */
    public static int px2dp(Context context , int pxValue){
        return (int) (pxValue / context.getResources().getDisplayMetrics().density);
    }

    /**
     * 将sp值转换为px值，保证文字大小不变
     *
     * @param spValue
     * @return
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the cast rounds to nearest: 15 sp at scaledDensity 1.5 is 22.5, plus
        // 0.5 is 23.0, returned as 23.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 获取状态栏的高度
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimen, so the height then stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 设置view的位置动态位置
     * @param v
     * @param left
     * @param top
     */
    public static void setLayout(View v, int left, int top) {
        ViewParent vp = v.getParent();
        if(vp instanceof ViewGroup) {
            // The cast requires the view's layout params to be MarginLayoutParams, otherwise it
            // throws ClassCastException.
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            margin.setMargins(left, top, margin.width + left, margin.height + top);
            v.setLayoutParams(margin);
        }
    }

    /**
     * 设置View的大小
     * @param view
     * @param size
     */
    public static void setSize(View view,int size){
        // Non-positive sizes and views other than TextView or ImageView are left unchanged; a
        // TextView takes size as its text size in pixels.
        if(size > 0 ){
            if(view instanceof TextView){
                ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            } else if( view instanceof ImageView){
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                margin.width = size;
                margin.height = size;
                view.setLayoutParams(margin);
            }
        }
    }

}
