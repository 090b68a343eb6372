package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for Umeng share's ShareAction. Sharing goes through the platforms' own apps (WeChat, QQ,
 * Weibo) and Umeng's SDK, none of which is here: open() finds no installed client among the
 * platforms listed and says so through the listener's onError.
 */
public class ShareAction {

    private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
    }

    /** The platforms the share panel offers. */
    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        mDisplayList = platforms;
        return this;
    }

    /** The content goes nowhere: there is no platform to take it. */
    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    /** Opens the share panel; with no client installed it reports the error right away. */
    public void open() {
        if (mListener != null)
            mListener.onError(mDisplayList.length > 0 ? mDisplayList[0] : null,
                    new IllegalStateException("no share client installed"));
    }
}
