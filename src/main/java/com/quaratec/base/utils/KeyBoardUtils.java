/*
 * Shows or hides the soft keyboard through InputMethodManager: opening focuses the given field
 * first, and closing uses the window token of whichever view currently holds focus.
 */
package com.quaratec.base.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Description: 软键盘工具类
 */
public class KeyBoardUtils {
    private KeyBoardUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 打开软键盘，焦点落在 editText 上
     */
    public static void openKeybord(EditText editText, Context context) {
        // The field must hold focus for showSoftInput to attach the keyboard to it; SHOW_IMPLICIT
        // marks the request as not made explicitly by the user.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 关闭当前页面的软键盘；没有焦点视图时不做任何事
     */
    public static void closeKeyBox(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
