/*
 * Pager adapter over a fixed list of prebuilt views: each view is its own page key, added to the
 * container when its page is created and removed when the page is destroyed.
 */
package com.quaratec.mifan.activity.course.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以一组现成的View作为页面，第 i 页就是 list 里的第 i 个View。
 */
public class CoursePageAdapter extends PagerAdapter {

    private final List<View> mViewList;

    public CoursePageAdapter(List<View> viewList) {
        // The caller's list is stored as given; after changing it, notifyDataSetChanged is needed
        // before the pager sees the new count.
        mViewList = viewList;
    }

    @Override
    public int getCount() {
        return mViewList == null ? 0 : mViewList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mViewList.get(position);
        // 同一个View可能还挂在旧的父容器上，先取下来再加入
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
