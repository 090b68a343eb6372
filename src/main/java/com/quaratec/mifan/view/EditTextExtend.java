/*
 * Adds a clear button to an AppCompatEditText as its right compound drawable. updateClearIcon
 * decides whether the button shows, and it runs on every text change, on every focus change and
 * whenever the drawable is replaced. onTouchEvent treats a finger lifted over the right-hand icon
 * area as a tap on the button and empties the field. Emptying the field fires the text watcher,
 * which then hides the icon again.
 */
package com.quaratec.mifan.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除按钮，点它清空输入。
 * 默认的清除按钮是一个灰色圆点，可用 setClearDrawableID 换成其他图片。
 */
public class EditTextExtend extends AppCompatEditText {

    private Drawable mClearDrawable;

    public EditTextExtend(Context context) {
        super(context);
        init();
    }

    public EditTextExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextExtend(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The default oval has no intrinsic size, so setClearDrawable falls back to 18dp for both
        // sides.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(0xFFBBBBBB);
        setClearDrawable(drawable);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
    }

    /** 用资源里的图片作为清除按钮 */
    public void setClearDrawableID(int drawableId) {
        setClearDrawable(ContextCompat.getDrawable(getContext(), drawableId));
    }

    private void setClearDrawable(Drawable drawable) {
        int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                getResources().getDisplayMetrics());
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : defaultSize;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : defaultSize;
        // Drawables passed to setCompoundDrawables need explicit bounds, and without them the icon
        // would not be sized.
        drawable.setBounds(0, 0, width, height);
        mClearDrawable = drawable;
        updateClearIcon();
    }

    /** 有焦点且有内容时显示清除按钮，其余方向的图片保持不变 */
    private void updateClearIcon() {
        if (mClearDrawable == null) {
            return;
        }
        // Requires both focus and non-empty text, so an unfocused field with text shows no button.
        boolean show = isFocused() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], show ? mClearDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        if (right != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            int iconRight = getWidth() - getPaddingRight();
            // The hit area is the icon's width measured back from the right padding edge. The
            // vertical position of the touch is not checked, so any height in that column counts.
            int iconLeft = iconRight - right.getBounds().width();
            if (event.getX() >= iconLeft && event.getX() <= iconRight) {
                setText("");
                // Returning true consumes the ACTION_UP, so the superclass does not also handle it
                // as a normal tap.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
