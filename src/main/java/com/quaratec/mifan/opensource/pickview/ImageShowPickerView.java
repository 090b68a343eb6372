/*
 * Keeps the picked images in mDataList and rebuilds every child view from that list: one cell per
 * image in order, then an add cell while fewer than mMaxNum images are held. setNewData and
 * addData change the list and only redraw once show() has set mShown. refresh drops and recreates
 * all children each time, so no cell view carries state from one update to the next. onMeasure and
 * onLayout place the children on a square grid of mOneLineNum columns with fixed spacing.
 */
package com.quaratec.mifan.opensource.pickview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratec.mifan.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图片选择宫格：按行排列已选的图片，最后是一个添加按钮（满了就不显示）。
 * 每张图片右上角有删除标记，点它删掉该图片；点图片或添加按钮回调 ImageShowPickerListener。
 * 张数最多 pickMaxNum 张，超出的部分不会加入。布局属性见 attrs_pickview.xml。
 * 调用顺序：setImageLoaderInterface、setNewData、setPickerListener，然后 show()；之后用 addData 追加。
 */
public class ImageShowPickerView extends ViewGroup {

    /**
     * These defaults apply when the layout leaves pickMaxNum or pickOneLineNum unset.
     */
    private static final int DEFAULT_MAX_NUM = 9;
    private static final int DEFAULT_ONE_LINE_NUM = 4;

    /**
     * getDataList returns this list itself, so edits made through it show up only after the next
     * refresh.
     */
    private final List<ImageShowPickerBean> mDataList = new ArrayList<>();
    private Loader mLoader;
    private ImageShowPickerListener mPickerListener;

    private int mMaxNum;
    private int mOneLineNum;
    /** 格子边长，0 表示按宽度平分 */
    private int mPicSize;
    private final int mSpacing;
    private boolean mShowDel;
    private boolean mShowAnim;
    /** show() 之后数据变化才会刷新界面 */
    private boolean mShown;

    public ImageShowPickerView(Context context) {
        this(context, null);
    }

    public ImageShowPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageShowPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageShowPickerView);
        // Both counts are clamped to at least 1. This keeps the divisions by mOneLineNum in
        // measuring and layout away from zero, and always leaves room for one image.
        mMaxNum = Math.max(1, typedArray.getInt(R.styleable.ImageShowPickerView_pickMaxNum, DEFAULT_MAX_NUM));
        mOneLineNum = Math.max(1, typedArray.getInt(R.styleable.ImageShowPickerView_pickOneLineNum, DEFAULT_ONE_LINE_NUM));
        // This is 0 when the attribute is absent, and 0 makes cellSize split the available width
        // instead.
        mPicSize = typedArray.getDimensionPixelSize(R.styleable.ImageShowPickerView_pickPicSize, 0);
        mShowDel = typedArray.getBoolean(R.styleable.ImageShowPickerView_pickShowDel, true);
        mShowAnim = typedArray.getBoolean(R.styleable.ImageShowPickerView_pickShowAnim, false);
        typedArray.recycle();
        mSpacing = dp(8);
    }

    /** 设置图片加载 */
    public void setImageLoaderInterface(Loader loader) {
        mLoader = loader;
    }

    /** 设置是否开启动画效果：新加入的图片缩放出现 */
    public void setShowAnim(boolean showAnim) {
        mShowAnim = showAnim;
    }

    public void setPickerListener(ImageShowPickerListener pickerListener) {
        mPickerListener = pickerListener;
    }

    /** 用 list 替换现有图片（复制其内容，超过最多张数的部分不要） */
    public void setNewData(List<? extends ImageShowPickerBean> list) {
        // The list is cleared first, so the cap in appendCapped applies to the new list alone.
        mDataList.clear();
        appendCapped(list);
        // Before show() the data is only stored; show() draws it later.
        if (mShown) {
            refresh(-1);
        }
    }

    /** 显示宫格 */
    public void show() {
        mShown = true;
        refresh(-1);
    }

    /** 追加一张图片，已满时不加 */
    public void addData(ImageShowPickerBean bean) {
        addData(Collections.singletonList(bean));
    }

    /** 追加多张图片，超过最多张数的部分不加 */
    public void addData(List<? extends ImageShowPickerBean> list) {
        // This is the index of the first new item, which refresh uses so that only the appended
        // cells animate; with 3 images held and 2 added, cells 3 and 4 scale in.
        int first = mDataList.size();
        appendCapped(list);
        if (mShown) {
            refresh(first);
        }
    }

    /** 当前全部图片，按加入顺序 */
    public List<ImageShowPickerBean> getDataList() {
        return mDataList;
    }

    /**
     * Copies items in order until the list holds mMaxNum; with mMaxNum 9, 7 held and 4 given, only
     * the first 2 are added. A null list adds nothing.
     */
    private void appendCapped(List<? extends ImageShowPickerBean> list) {
        if (list == null) {
            return;
        }
        for (ImageShowPickerBean bean : list) {
            if (mDataList.size() >= mMaxNum) {
                break;
            }
            mDataList.add(bean);
        }
    }

    /** 还能再加几张 */
    private int remainNum() {
        return mMaxNum - mDataList.size();
    }

    /**
     * 按数据重建所有格子；animateFrom 起（含）的图片带出现动画，-1 表示都不带。
     */
    private void refresh(int animateFrom) {
        // Every child is rebuilt, so the position each cell's listeners captured always equals
        // that cell's index in mDataList as of this refresh.
        removeAllViews();
        for (int i = 0; i < mDataList.size(); i++) {
            View cell = createPicCell(i);
            addView(cell);
            if (mShowAnim && animateFrom >= 0 && i >= animateFrom) {
                Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(300);
                cell.startAnimation(animation);
            }
        }
        // The add cell is left out once the list is full, so a full grid has exactly mMaxNum
        // children.
        if (mDataList.size() < mMaxNum) {
            addView(createAddCell());
        }
        requestLayout();
        invalidate();
    }

    private View createPicCell(final int position) {
        FrameLayout cell = new FrameLayout(getContext());
        ImageView imageView = new ImageView(getContext());
        imageView.setBackgroundColor(0xFFEEEEEE);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(imageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (mLoader != null) {
            // Without a loader the cell shows only its grey background.
            mLoader.displayImage(getContext(), mDataList.get(position).getImageShowPickerUrl(), imageView);
        }
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPickerListener != null) {
                    // Here remainNum is the plain free count, unlike the add cell, which reports
                    // one less.
                    mPickerListener.picOnClickListener(mDataList, position, remainNum());
                }
            }
        });

        if (mShowDel) {
            TextView delView = new TextView(getContext());
            delView.setText("×");
            delView.setTextColor(Color.WHITE);
            delView.setTypeface(Typeface.DEFAULT_BOLD);
            delView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            delView.setGravity(Gravity.CENTER);
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.OVAL);
            background.setColor(0xCCD32F2F);
            delView.setBackground(background);
            int size = dp(20);
            cell.addView(delView, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
            delView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the image by the index captured at creation and rebuilds all cells
                    // before notifying, so the listener sees the list after deletion, with
                    // remainNum already one higher.
                    mDataList.remove(position);
                    refresh(-1);
                    if (mPickerListener != null) {
                        mPickerListener.delOnClickListener(position, remainNum());
                    }
                }
            });
        }
        return cell;
    }

    private View createAddCell() {
        TextView addView = new TextView(getContext());
        addView.setText("+");
        addView.setTextColor(0xFF999999);
        addView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        addView.setGravity(Gravity.CENTER);
        addView.setBackgroundColor(0xFFEEEEEE);
        addView.setContentDescription("添加图片");
        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPickerListener != null) {
                    // Passes one less than the free slots, matching the listener's contract; with
                    // 9 maximum and 5 held, this passes 3.
                    mPickerListener.addOnClickListener(remainNum() - 1);
                }
            }
        });
        return addView;
    }

    private int cellSize(int width) {
        if (mPicSize > 0) {
            return mPicSize;
        }
        // Takes the width minus padding and the gaps between columns, then splits it evenly. For
        // example, a width of 1080, no padding, 4 columns and 24px spacing give (1080 - 72) / 4 =
        // 252. The result is clamped at 0 for very narrow widths.
        int content = width - getPaddingLeft() - getPaddingRight() - (mOneLineNum - 1) * mSpacing;
        return Math.max(0, content / mOneLineNum);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With no width limit, the grid asks for one full row of cells, each pickPicSize or
            // else 80dp.
            int size = mPicSize > 0 ? mPicSize : dp(80);
            width = getPaddingLeft() + getPaddingRight() + mOneLineNum * size + (mOneLineNum - 1) * mSpacing;
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int cell = cellSize(width);
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // This is a ceiling division of children by columns, so 6 children in 4 columns give 2
        // rows.
        int rows = (count + mOneLineNum - 1) / mOneLineNum;
        // Before show() there are no children, so the height is only the padding. After show() at
        // least one cell exists, because mMaxNum is at least 1.
        int height = getPaddingTop() + getPaddingBottom() + rows * cell + Math.max(0, rows - 1) * mSpacing;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The cell size is recomputed from the measured width, so layout uses the same size that
        // onMeasure gave each child.
        int cell = cellSize(getMeasuredWidth());
        for (int i = 0; i < getChildCount(); i++) {
            // Fills rows left to right; child 5 in 4 columns lands at row 1, column 1.
            int row = i / mOneLineNum;
            int column = i % mOneLineNum;
            int left = getPaddingLeft() + column * (cell + mSpacing);
            int top = getPaddingTop() + row * (cell + mSpacing);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
