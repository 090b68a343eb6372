/*
 * A plain ViewPager subtype; both constructors only pass through to ViewPager, so paging and
 * swiping behave exactly as in ViewPager itself.
 */
package com.quaratec.mifan.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 分类页使用的ViewPager，可左右滑动翻页，配合 PagerSlidingTabStrip 使用。
 */
public class ScrollViewPager extends ViewPager {

    public ScrollViewPager(Context context) {
        super(context);
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
