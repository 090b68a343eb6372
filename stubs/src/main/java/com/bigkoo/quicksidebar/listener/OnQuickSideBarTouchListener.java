package com.bigkoo.quicksidebar.listener;

/**
 * Stand-in for QuickSideBar's OnQuickSideBarTouchListener.
 */
public interface OnQuickSideBarTouchListener {

    /** The finger moved onto another letter: its index in the bar and the finger's y in the bar. */
    void onLetterChanged(String letter, int position, float y);

    /** True when a touch on the bar starts, false when it ends. */
    void onLetterTouching(boolean touching);
}
