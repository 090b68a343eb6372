package com.canyinghao.canrefresh.google;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for CanRefreshLayout's GoogleCircleHookRefreshView: a header or footer that shows a
 * turning circle while CanRefreshLayout pulls it into view.
 */
public class GoogleCircleHookRefreshView extends FrameLayout {

    public GoogleCircleHookRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
