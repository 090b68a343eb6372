package com.canyinghao.canrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for CanRefreshLayout. Its children with the ids can_refresh_header, can_content_view and
 * can_refresh_footer are the header, the content and the footer: the header waits just above the
 * top edge, the footer just below the bottom edge. Pulling the content down from its top pulls the
 * header in and, released once fully in, calls OnRefreshListener; pulling up at the content's end
 * does the same with the footer and OnLoadMoreListener. The header or footer stays in view until
 * refreshComplete or loadMoreComplete.
 */
public class CanRefreshLayout extends FrameLayout {

    /** Style: the content moves along with the header or footer. */
    public static final int CLASSIC = 0;
    /** Style: the header or footer slides in over the content, which stays in place. */
    public static final int UPPER = 1;

    private View mHeader;
    private View mContent;
    private View mFooter;
    private int mHeadStyle = CLASSIC;
    private int mFootStyle = CLASSIC;
    private boolean mLoadMoreEnabled = true;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;

    private final int mTouchSlop;
    private float mStartY;
    /** 1 while the header is pulled, -1 while the footer is pulled, 0 otherwise. */
    private int mDragDirection;
    /** How far the header (positive) or footer (negative) is pulled in, in pixels. */
    private int mOffset;
    private ValueAnimator mAnimator;

    public CanRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeader = findChild("can_refresh_header");
        mContent = findChild("can_content_view");
        mFooter = findChild("can_refresh_footer");
        // Drawn above the content, so they show when they slide over it.
        if (mHeader != null)
            mHeader.bringToFront();
        if (mFooter != null)
            mFooter.bringToFront();
    }

    private View findChild(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /** Styles of the header and the footer: CLASSIC or UPPER. */
    public void setStyle(int headStyle, int footStyle) {
        mHeadStyle = headStyle;
        mFootStyle = footStyle;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    /** Ends a refresh: the header goes back out of sight. */
    public void refreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            animateTo(0);
        }
    }

    /** Ends a load-more: the footer goes back out of sight. */
    public void loadMoreComplete() {
        if (mLoadingMore) {
            mLoadingMore = false;
            animateTo(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int l = getPaddingLeft();
        if (mHeader != null) {
            int t = getPaddingTop();
            mHeader.layout(l, t - mHeader.getMeasuredHeight(), l + mHeader.getMeasuredWidth(), t);
        }
        if (mFooter != null) {
            int b = bottom - top - getPaddingBottom();
            mFooter.layout(l, b, l + mFooter.getMeasuredWidth(), b + mFooter.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mContent == null || mRefreshing || mLoadingMore)
            return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mStartY = ev.getY();
            mDragDirection = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDragDirection == 0) {
            checkDrag(ev);
        }
        return mDragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mContent == null || mRefreshing || mLoadingMore)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                mDragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragDirection == 0) {
                    checkDrag(ev);
                } else {
                    // The pull follows the finger at half its way.
                    int offset = (int) ((ev.getY() - mStartY) / 2);
                    moveTo(mDragDirection > 0 ? Math.max(offset, 0) : Math.min(offset, 0));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragDirection != 0)
                    release();
                mDragDirection = 0;
                break;
        }
        return true;
    }

    /** Starts a pull when the finger has moved down at the content's top or up at its end. */
    private void checkDrag(MotionEvent ev) {
        float dy = ev.getY() - mStartY;
        if (dy > mTouchSlop && mOnRefreshListener != null && !mContent.canScrollVertically(-1)) {
            mDragDirection = 1;
        } else if (dy < -mTouchSlop && mLoadMoreEnabled && mOnLoadMoreListener != null
                && !mContent.canScrollVertically(1)) {
            mDragDirection = -1;
        }
        if (mDragDirection != 0)
            mStartY = ev.getY();
    }

    /** Released fully pulled in, the pull starts its work; otherwise it springs back. */
    private void release() {
        int full = mDragDirection * reach(mDragDirection > 0 ? mHeader : mFooter);
        if (Math.abs(mOffset) < Math.abs(full)) {
            animateTo(0);
        } else if (mDragDirection > 0) {
            mRefreshing = true;
            animateTo(full);
            mOnRefreshListener.onRefresh();
        } else {
            mLoadingMore = true;
            animateTo(full);
            mOnLoadMoreListener.onLoadMore();
        }
    }

    /** The header's or footer's height, or 64dp when there is none. */
    private int reach(View view) {
        if (view != null && view.getHeight() > 0)
            return view.getHeight();
        return (int) (64 * getResources().getDisplayMetrics().density);
    }

    private void animateTo(int offset) {
        if (mAnimator != null)
            mAnimator.cancel();
        mAnimator = ValueAnimator.ofInt(mOffset, offset).setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void moveTo(int offset) {
        mOffset = offset;
        if (mHeader != null)
            mHeader.setTranslationY(Math.max(offset, 0));
        if (mFooter != null)
            mFooter.setTranslationY(Math.min(offset, 0));
        if (mContent != null)
            mContent.setTranslationY((offset > 0 ? mHeadStyle : mFootStyle) == CLASSIC ? offset : 0);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
