/*
 * Mirrors a ViewPager as a horizontally scrolling row of text tabs. attachToViewPager registers
 * the inner PageListener and builds one TextView per adapter page. The listener updates shared
 * fields and then forwards each event to the optional delegate. mCurrentPosition and
 * mCurrentPositionOffset hold the drag progress, which onDraw uses to slide the indicator and
 * scrollToChild uses to centre the tab. mSelectedPosition drives updateTabStyles. Tabs are built
 * only when attaching, so the adapter must already be set, and later adapter changes show only
 * after attachToViewPager is called again.
 */
package com.quaratec.mifan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分类标签栏：每个标签的文字取自ViewPager适配器的 getPageTitle。
 * 点击标签切换页面；翻页时选中的标签变色，下方的指示条跟随滑动，标签栏滚动让选中的标签居中。
 * 标签较少时平分整行宽度，较多时可以左右滚动。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int COLOR_TEXT_NORMAL = 0xFF777777;
    private static final int COLOR_TEXT_SELECTED = 0xFF333333;
    private static final int COLOR_INDICATOR = 0xFFFFC107;

    /**
     * This is the scroll view's only child, and child i is the tab of page i; updateTabStyles,
     * scrollToChild and onDraw all index it by page position.
     */
    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PageListener mPageListener = new PageListener();

    private ViewPager mViewPager;
    /** 外部设置的翻页监听，内部监听处理完后转发给它 */
    private ViewPager.OnPageChangeListener mDelegatePageListener;

    /** 正在滑动的页面位置与偏移，用来画指示条 */
    private int mCurrentPosition;
    private float mCurrentPositionOffset;
    /** 选中的页面 */
    private int mSelectedPosition;

    private final int mIndicatorHeight;
    private final int mTabPadding;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The MATCH_PARENT container stretches to the strip's width when the tabs are narrower, so
        // the weight of 1 on each tab can share out the row.
        setFillViewport(true);
        // A ViewGroup skips onDraw unless this is cleared, and the indicator is painted in onDraw.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        // The sizes are converted from dp to pixels, so at density 2 the indicator is 6 px tall
        // and each tab has 24 px of side padding.
        mIndicatorHeight = dp(3);
        mTabPadding = dp(12);
        mIndicatorPaint.setColor(COLOR_INDICATOR);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 绑定ViewPager并按其适配器生成标签。适配器要先设置好；再次调用会按新的适配器重建标签。
     */
    public void attachToViewPager(ViewPager viewPager) {
        // Unregistering from the previous pager stops it from still moving this strip after a new
        // pager is attached.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(mPageListener);
        buildTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    private void buildTabs() {
        // Clearing first means a repeated attach rebuilds the tabs rather than appending to them.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        // The indicator and tab styles restart at the pager's current item, with no drag offset.
        mSelectedPosition = mViewPager.getCurrentItem();
        mCurrentPosition = mSelectedPosition;
        mCurrentPositionOffset = 0f;
        updateTabStyles();
        // The relayout ends in onLayout, which centres the current tab once the new tabs have
        // their positions.
        requestLayout();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the pager is changed here; the tab colours follow later through
                // onPageSelected.
                mViewPager.setCurrentItem(position);
            }
        });
        // WRAP_CONTENT with weight 1 gives each tab its text width plus an equal share of any
        // leftover space. When the texts overflow there is nothing left to share, and the strip
        // scrolls instead.
        mTabsContainer.addView(tab, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            boolean selected = i == mSelectedPosition;
            tab.setSelected(selected);
            tab.setTextColor(selected ? COLOR_TEXT_SELECTED : COLOR_TEXT_NORMAL);
            tab.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    /** 让 position 处（加上偏移）的标签位于标签栏中间 */
    private void scrollToChild(int position, float offset) {
        if (position < 0 || position >= mTabsContainer.getChildCount()) {
            return;
        }
        View tab = mTabsContainer.getChildAt(position);
        // The target is interpolated between the two tab centres. With a tab at left 0 and width
        // 100 (centre 50), the next at left 100 and width 200 (centre 200), and offset 0.5, the
        // centre is 50 + 150 × 0.5 = 125. In a 200 px strip that scrolls to 125 − 100 = 25.
        float center = tab.getLeft() + tab.getWidth() / 2f;
        View next = position + 1 < mTabsContainer.getChildCount() ? mTabsContainer.getChildAt(position + 1) : null;
        if (next != null && offset > 0f) {
            float nextCenter = next.getLeft() + next.getWidth() / 2f;
            center += (nextCenter - center) * offset;
        }
        scrollTo((int) (center - getWidth() / 2f), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Tab positions are known only after layout, so a build or selection made before the first
        // layout is centred here.
        scrollToChild(mCurrentPosition, mCurrentPositionOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabsContainer.getChildCount();
        // Nothing is drawn while there are no tabs or the position lies outside them.
        if (count == 0 || mCurrentPosition < 0 || mCurrentPosition >= count) {
            return;
        }
        View tab = mTabsContainer.getChildAt(mCurrentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (mCurrentPositionOffset > 0f && mCurrentPosition + 1 < count) {
            View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
            // Both edges move toward the next tab by the offset. For example, edges 0–100 moving
            // toward 100–300 at offset 0.25 give 25–150.
            left += (next.getLeft() - left) * mCurrentPositionOffset;
            right += (next.getRight() - right) * mCurrentPositionOffset;
        }
        // 指示条比标签文字区域略窄
        left += mTabPadding;
        right -= mTabPadding;
        int height = getHeight();
        // The bar sits along the bottom edge in content coordinates, so it scrolls together with
        // the tabs.
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        /**
         * Holds the pager's last reported scroll state, so onPageSelected can tell whether
         * onPageScrolled calls will animate the change.
         */
        private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            scrollToChild(position, positionOffset);
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The styles update at once, even while the pager is still settling.
            mSelectedPosition = position;
            updateTabStyles();
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                // 没有滑动过程（如首次布局前切换）时直接跳到该标签
                mCurrentPosition = position;
                mCurrentPositionOffset = 0f;
                scrollToChild(position, 0f);
                invalidate();
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When the pager settles, its current item, with no offset, sets the final scroll,
                // whatever offset onPageScrolled last reported.
                scrollToChild(mViewPager.getCurrentItem(), 0f);
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
