/*
 * Wraps a youth Banner in a FrameLayout and sizes its height to keep the constructor's design
 * aspect ratio at full screen width, optionally capped at a fraction of screen height.
 * setHeightPercent must be called before setData for the cap to apply, because setData configures
 * and starts the banner and then computes the height once in reSetView. onStart and onStop resume
 * and pause autoplay and are meant to be driven by the host's lifecycle.
 */
package com.quaratec.mifan.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quaratec.base.utils.ScreenUtils;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.List;

public class YouthBannerView extends FrameLayout {
    private float screenWidth, screenHeight;
    Banner banner;
    private float width = 1340.0f;
    private float height = 1198.0f;

    /**
     * Zero or negative means no height cap.
     */
    private float heightPercent = 0.0f;

    public void setHeightPercent(float percent) {
        heightPercent = percent;
    }

    public YouthBannerView(@NonNull Context context, float sWidth, float sHeight) {
        super(context);
        width = sWidth;
        height = sHeight;
        init(context);
    }

    private void init(Context context) {
        // Screen size is read once at construction; later size changes are not picked up.
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        screenHeight = ScreenUtils.getScreenHeight(getContext());
        banner = new Banner(context);
        addView(banner);
    }

    public void setData(List<?> images, ViewPager.OnPageChangeListener onPageChangeListener, OnBannerListener onBannerListener) {
        //设置图片集合
        banner.setImages(images);
        //设置banner样式
        banner.setBannerStyle(1);
        //设置图片加载器GlideImageLoader
        banner.setImageLoader(new GlideImageLoader());
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(7);
        if (onPageChangeListener != null) {
            banner.setOnPageChangeListener(onPageChangeListener);
        }
        if (onBannerListener != null) {
            banner.setOnBannerListener(onBannerListener);
        }
        //banner设置方法全部调用完毕时最后调用
        banner.start();
        // Sizing runs after start(), once per setData call.
        reSetView();
    }

    //设置标题集合
    public void setBannerTitle(List<String> titles) {
        banner.setBannerTitles(titles);
    }

    private void reSetView() {
        //处理宽高
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        // If the banner has no layout params, no resize happens.
        if (layoutParams != null) {
            // Example: screen width 1080 with design 1340 x 1198 gives factor 0.806 and height
            // 965.55. With heightPercent 0.5 on a 1920 screen the cap is 960, so 960 is used.
            float factor = screenWidth / width;
            float sHeight = factor * height;
            if (heightPercent > 0) {
                float minHeight = heightPercent * screenHeight;
                // Despite its name this is an upper bound: the height is lowered to it and never
                // raised.
                if (minHeight > 0) {
                    if (sHeight > minHeight) {
                        sHeight = minHeight;
                    }
                }
            }
            // The cast truncates toward zero, so 965.55 becomes 965.
            layoutParams.height = (int) sHeight;
            banner.setLayoutParams(layoutParams);
        }
    }

    /**
     * 开始自动轮播
     */
    public void onStart() {
        banner.startAutoPlay();
    }

    /**
     * 停止自动轮播
     */
    public void onStop() {
        banner.stopAutoPlay();
    }
}
