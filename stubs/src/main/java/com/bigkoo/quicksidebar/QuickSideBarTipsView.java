package com.bigkoo.quicksidebar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for QuickSideBar's QuickSideBarTipsView: shows the touched letter of a
 * QuickSideBarView large in a round tip, at the height of the finger.
 */
public class QuickSideBarTipsView extends FrameLayout {

    private final TextView mTip;

    public QuickSideBarTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        mTip = new TextView(context);
        mTip.setGravity(Gravity.CENTER);
        mTip.setTextColor(0xFFFFFFFF);
        mTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0xC0000000);
        mTip.setBackground(background);
        addView(mTip, new LayoutParams(size, size, Gravity.END));
    }

    /** Shows the letter centred on y (the finger's y in the side bar); position is its index. */
    public void setText(String letter, int position, float y) {
        mTip.setText(letter);
        float top = y - mTip.getLayoutParams().height / 2f;
        mTip.setTranslationY(Math.max(0, Math.min(top, getHeight() - mTip.getLayoutParams().height)));
    }
}
