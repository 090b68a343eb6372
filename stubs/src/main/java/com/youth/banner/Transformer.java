package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Stand-in for youth Banner's Transformer: the page animations Banner.setBannerAnimation takes.
 */
public abstract class Transformer implements ViewPager.PageTransformer {

    /** Pages slide side by side, the ViewPager's own look. */
    public static final Transformer Default = new Transformer() {
        @Override
        public void transformPage(View page, float position) {
        }
    };
}
