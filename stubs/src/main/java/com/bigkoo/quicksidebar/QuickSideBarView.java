package com.bigkoo.quicksidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for QuickSideBar's QuickSideBarView: a column of letters spread evenly over its height.
 * Touching or sliding over it reports the letter under the finger; that letter is highlighted.
 */
public class QuickSideBarView extends View {

    /**
     * Starts empty, so nothing is drawn and touches pass through until setLetters is called; the
     * library starts with the letters A to Z and #.
     */
    private List<String> mLetters = new ArrayList<>();
    private OnQuickSideBarTouchListener mListener;
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QuickSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Text size and both colours in onDraw are fixed here; the styling attributes the library
        // reads from attrs are not read.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setLetters(List<String> letters) {
        mLetters = letters;
        invalidate();
    }

    public void setOnQuickSideBarTouchListener(OnQuickSideBarTouchListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLetters.isEmpty())
            return;
        float itemHeight = (float) getHeight() / mLetters.size();
        for (int i = 0; i < mLetters.size(); i++) {
            mPaint.setColor(i == mChoose ? 0xFF2196F3 : 0xFF666666);
            float baseline = itemHeight * i + (itemHeight - mPaint.ascent() - mPaint.descent()) / 2;
            canvas.drawText(mLetters.get(i), getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLetters.isEmpty())
            return false;
        float y = event.getY();
        int index = (int) (y / getHeight() * mLetters.size());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null)
                    mListener.onLetterTouching(true);
                choose(index, y);
                break;
            case MotionEvent.ACTION_MOVE:
                choose(index, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                invalidate();
                if (mListener != null)
                    mListener.onLetterTouching(false);
                break;
        }
        return true;
    }

    /** Highlights the letter at index and reports it, when the finger has moved onto it. */
    private void choose(int index, float y) {
        if (index != mChoose && index >= 0 && index < mLetters.size()) {
            mChoose = index;
            invalidate();
            if (mListener != null)
                mListener.onLetterChanged(mLetters.get(index), index, y);
        }
    }
}
