/*
 * Four-box code entry: a hidden EditText takes the typing, and each character is mirrored into its
 * own TextView box. After every change, the boxes are refilled, the next empty box is highlighted,
 * and a "|" blinks there every 500 ms through mHandler. The listener hears inputComplete at MAX or
 * more characters and invalidContent at 1 to MAX-1. showInput focuses the field and opens the
 * keyboard after 500 ms. onDetachedFromWindow drops every pending post.
 */
package com.quaratec.mifan.view;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaratec.mifan.R;

/**
 * @Title: VerifyCodeView
 * @Package com.quaratec.mifan.view
 */

public class VerifyCodeView extends RelativeLayout {
    /**
     * The constructor fills exactly four boxes, indices 0–3, so MAX must stay 4 or the array will
     * hold null boxes.
     */
    public static int MAX = 4;
    private TextView[] mTextViews;
    private Context mContext;
    private EditText mEditText;
    private InputMethodManager mInManager;
    private InputCompleteListener inputCompleteListener;

    /**
     * Starts empty; only afterTextChanged updates it.
     */
    private String mInputContent = "";

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Bound to the looper of the thread that creates the view, normally the main thread, so posted
     * runnables can touch the boxes.
     */
    Handler mHandler = new Handler();

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Inflates the layout into this view, which supplies the four boxes and the edit field
        // looked up below.
        View.inflate(context, R.layout.verity_code, this);
        mTextViews = new TextView[MAX];
        mTextViews[0] = (TextView) findViewById(R.id.txt_0);
        mTextViews[1] = (TextView) findViewById(R.id.txt_1);
        mTextViews[2] = (TextView) findViewById(R.id.txt_2);
        mTextViews[3] = (TextView) findViewById(R.id.txt_3);
        mEditText = (EditText) findViewById(R.id.edit_text_view);
        // The real cursor is hidden; the blinking "|" in a box stands in for it.
        mEditText.setCursorVisible(false);
        setEditTextListener();
    }

    // 当前输入位置的光标闪烁
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Blinks the box at index length, the next empty one. With 2 characters, box 2
            // switches between "|" and empty every 500 ms. Once the code is full the loop stops
            // rescheduling itself.
            if (mInputContent.length() < MAX) {
                if (mTextViews[mInputContent.length()].getText().toString().trim().equals("|")) {
                    mTextViews[mInputContent.length()].setText("");
                } else if (mTextViews[mInputContent.length()].getText().toString().trim().equals("")) {
                    mTextViews[mInputContent.length()].setText("|");
                }
                mHandler.postDelayed(this, 500);

            }
        }
    };

    /**
     * 设置EditText监听
     */
    private void setEditTextListener() {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the whole text again rather than the Editable argument; both hold the same
                // content.
                mInputContent = mEditText.getText().toString();

                if (inputCompleteListener != null) {
                    // An empty field notifies neither method, so clearing stays silent.
                    if (mInputContent.length() >= MAX) {
                        inputCompleteListener.inputComplete();
                    } else if (mInputContent.length() > 0) {
                        inputCompleteListener.invalidContent();
                    }
                }
                // Every box is reset to the plain background, and only the first MAX characters
                // are shown even if the field holds more.
                for (int i = 0; i < MAX; i++) {
                    mTextViews[i].setBackgroundResource(R.drawable.view_verity_code_bg);

                    if (i < mInputContent.length()) {
                        mTextViews[i].setText(String.valueOf(mInputContent.charAt(i)));
                    } else {
                        mTextViews[i].setText("");
                    }
                }
                // Cancels the old blink loop before posting a new one, so only one loop runs at a
                // time, and shows the cursor at once instead of after the first delay.
                if (mInputContent.length() < MAX) {
                    mHandler.removeCallbacks(runnable);
                    mTextViews[mInputContent.length()].setBackgroundResource(R.drawable.view_verity_code_select_bg);
                    mTextViews[mInputContent.length()].setText("|");
                    mHandler.postDelayed(runnable, 500);
                }
            }
        });
    }

    public void cleanInput() {
        // The change runs afterTextChanged, which blanks every box and moves the cursor back to
        // box 0.
        mEditText.setText("");
    }

    public void showInput() {
        mEditText.requestFocus();

        // The keyboard is requested 500 ms after focus, and the cursor then restarts the same way
        // afterTextChanged restarts it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInManager == null) {
                    // Fetched once on first use and reused afterwards.
                    mInManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                mInManager.showSoftInput(mEditText, 0);
                if (mInputContent.length() < MAX) {
                    mHandler.removeCallbacks(runnable);
                    mTextViews[mInputContent.length()].setBackgroundResource(R.drawable.view_verity_code_select_bg);
                    mTextViews[mInputContent.length()].setText("|");
                    mHandler.postDelayed(runnable, 500);
                }
            }
        }, 500);
    }

    public interface InputCompleteListener {
        void inputComplete();

        void invalidContent();
    }

    /**
     * Holds a single listener; a later call replaces it, and null stops the notifications.
     */
    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    /**
     * The text as of the last change, which may be longer than MAX.
     */
    public String getEditContent() {
        return mInputContent;
    }

    /**
     * The blink and a pending showInput stop when the view leaves its window, as its screen closes.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacksAndMessages(null);
    }
}
