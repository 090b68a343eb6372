/*
 * ViewPager whose paging is driven only by setCurrentItem: because it neither intercepts nor
 * consumes touches, it never starts a drag, every gesture reaches the page's children, and an
 * event no child handles goes on up to the parent.
 */
package com.quaratec.mifan.activity.course;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 答题用的ViewPager：不能用手指拖拽翻页，只能通过 setCurrentItem 切换。
 * 触摸事件照常分发给页面里的子控件。
 */
public class ExamViewPage extends ViewPager {

    public ExamViewPage(Context context) {
        super(context);
    }

    public ExamViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 从不拦截，子控件自己处理手势
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 自己不处理拖拽
        return false;
    }
}
