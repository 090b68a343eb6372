/*
 * Lays out article images as square cells. rebuild turns the URL list into child views loaded with
 * Glide whenever the URLs or the show-all flag change, and onMeasure and onLayout then size and
 * place those children. Column count and cell size depend only on how many children exist.
 */
package com.quaratec.mifan.activity.fantuan;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章图片宫格：一张图时单独放大显示（占宽度的 2/3），四张时排成两列，其余每行三张，格子都是正方形。
 * 不显示全部（setIsShowAll(false)）时最多显示九张，多出的张数以 "+N" 盖在第九张上；
 * 显示全部时所有图片按每行三张排下去。图片不处理点击，点击交给所在的列表项。
 */
public class NineGridTestLayout extends ViewGroup {

    private static final int MAX_SHOW_COUNT = 9;

    private final List<String> mUrlList = new ArrayList<>();
    private boolean mIsShowAll;
    /** 这组图片所属的数据（文章或番团） */
    private Object mExtendData;
    private final int mSpacing;

    public NineGridTestLayout(Context context) {
        this(context, null);
    }

    public NineGridTestLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridTestLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Gap of 4 dp between cells, converted once to pixels; at density 3 it is 12 px.
        mSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
    }

    /** 记下这组图片所属的数据 */
    public void setExtendData(Object extendData) {
        mExtendData = extendData;
    }

    /** 是否显示全部图片；false 时最多显示九张 */
    public void setIsShowAll(boolean isShowAll) {
        // Rebuilds only when the flag actually changes, so repeated calls with the same value keep
        // the existing views.
        if (mIsShowAll != isShowAll) {
            mIsShowAll = isShowAll;
            rebuild();
        }
    }

    /** 设置图片地址，null 当作没有图片 */
    public void setUrlList(List<String> urlList) {
        // Copies the items into the layout's own list, so later changes to the caller's list have
        // no effect until this is called again.
        mUrlList.clear();
        if (urlList != null) {
            mUrlList.addAll(urlList);
        }
        rebuild();
    }

    private int showCount() {
        return mIsShowAll ? mUrlList.size() : Math.min(mUrlList.size(), MAX_SHOW_COUNT);
    }

    private void rebuild() {
        removeAllViews();
        int count = showCount();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(0xFFEEEEEE);
            Glide.with(getContext()).load(mUrlList.get(i)).into(imageView);
            // Example: 12 URLs without show-all give count 9 and hidden 3, so the ninth cell (i 8)
            // is wrapped in a frame with a "+3" layer; with show-all, hidden is 0 and no layer is
            // added.
            int hidden = mUrlList.size() - count;
            if (i == count - 1 && hidden > 0) {
                // 第九张上盖一层 "+N"
                FrameLayout frame = new FrameLayout(getContext());
                frame.addView(imageView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                TextView more = new TextView(getContext());
                more.setText("+" + hidden);
                more.setTextColor(Color.WHITE);
                more.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                more.setGravity(Gravity.CENTER);
                more.setBackgroundColor(0x99000000);
                frame.addView(more, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                addView(frame);
            } else {
                addView(imageView);
            }
        }
        requestLayout();
    }

    private int columns() {
        int count = getChildCount();
        if (count == 1) {
            return 1;
        }
        // Four children use two columns, but cellSize still divides by three, so those cells keep
        // the three-column size.
        return count == 4 ? 2 : 3;
    }

    /** 格子边长 */
    private int cellSize(int width) {
        int content = width - getPaddingLeft() - getPaddingRight();
        if (getChildCount() == 1) {
            // A single image gets two thirds of the content width, with no spacing subtracted.
            return content * 2 / 3;
        }
        return Math.max(0, (content - 2 * mSpacing) / 3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int height = getPaddingTop() + getPaddingBottom();
        if (count > 0) {
            int cell = cellSize(width);
            int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(cellSpec, cellSpec);
            }
            // Rows are the count divided by columns, rounded up: 10 cells in three columns give 4
            // rows. With content width 1080 and 12 px spacing, cells are (1080 - 24) / 3 = 352, so
            // height adds 4 * 352 + 3 * 12 = 1444.
            int rows = (count + columns() - 1) / columns();
            height += rows * cell + (rows - 1) * mSpacing;
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(getMeasuredWidth());
        int columns = columns();
        for (int i = 0; i < getChildCount(); i++) {
            // Cell i goes to column i % columns and row i / columns, each step one cell plus one
            // gap; layout reuses the measured width so positions match onMeasure.
            int left = getPaddingLeft() + (i % columns) * (cell + mSpacing);
            int top = getPaddingTop() + (i / columns) * (cell + mSpacing);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
