/*
 * Text view used as an answer button that turns raw touches into a single tap, double tap, long
 * press or four-way slide and reports them to one CallBackLisitener. onTouchEvent records the down
 * point, judges the slide itself on release, and feeds every event to a GestureDetector for taps
 * and long press. mLongPressed is set by the detector during the hold, read on release to suppress
 * the slide, and reset on each down.
 */
package com.quaratec.mifan.activity.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.TextView;

/**
 * 答题按钮：识别单击、双击、长按和上下左右四个方向的滑动，交给 CallBackLisitener。
 * 一次触摸只报告一种手势：长按之后松手不再算滑动；手指移动超过阈值时按位移较大的方向算滑动。
 * 单击经过 performClick，所以无障碍服务或代码触发的点击也算单击。
 */
public class MotionEvenView extends TextView {

    private CallBackLisitener mLisitener;
    private GestureDetector mGestureDetector;
    /** 判定为滑动的最小位移（像素） */
    private int mSlideDistance;
    private float mDownX, mDownY;
    private boolean mLongPressed;

    public MotionEvenView(Context context) {
        super(context);
        init(context);
    }

    public MotionEvenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MotionEvenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Twice the system touch slop: with a scaled slop of 8 px, a release must land at least 16
        // px away on one axis to count as a slide.
        mSlideDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Single taps are reported only after the double-tap timeout passes, and go
                // through performClick so click listeners and accessibility see them too.
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mLisitener != null) {
                    mLisitener.doubleclick();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mLongPressed = true;
                if (mLisitener != null) {
                    mLisitener.longpress();
                }
            }
        });
    }

    public void setLisitener(CallBackLisitener lisitener) {
        mLisitener = lisitener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mLongPressed = false;
                // 滑动期间不让父容器抢走事件
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mLongPressed) {
                    // Runs before the detector sees the up event; a long press has already set
                    // mLongPressed by then, so no slide is reported after it.
                    checkSlide(event.getX() - mDownX, event.getY() - mDownY);
                }
                break;
            default:
                break;
        }
        mGestureDetector.onTouchEvent(event);
        // Consuming every event keeps the later move and up events coming to this view.
        return true;
    }

    private void checkSlide(float dx, float dy) {
        if (mLisitener == null) {
            return;
        }
        // Example with a 16 px threshold: dx -40, dy 10 passes this test, |dx| is the larger and
        // dx is negative, so slideLeft is called; dx 10, dy 12 is too short on both axes. A tie
        // counts as horizontal.
        if (Math.abs(dx) < mSlideDistance && Math.abs(dy) < mSlideDistance) {
            return;
        }
        if (Math.abs(dx) >= Math.abs(dy)) {
            if (dx > 0) {
                mLisitener.slideRight();
            } else {
                mLisitener.slideLeft();
            }
        } else {
            if (dy > 0) {
                mLisitener.slideDown();
            } else {
                mLisitener.slideUp();
            }
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (mLisitener != null) {
            mLisitener.singleclick();
        }
        return true;
    }

    /**
     * 手势回调
     */
    public interface CallBackLisitener {
        void doubleclick();

        void singleclick();

        void longpress();

        void slideRight();

        void slideLeft();

        void slideUp();

        void slideDown();
    }
}
