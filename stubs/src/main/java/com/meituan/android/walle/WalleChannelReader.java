package com.meituan.android.walle;

import android.content.Context;

/**
 * Stand-in for Walle's WalleChannelReader. Walle writes the channel into the APK when it is
 * packaged for a channel; builds here are not, so there is no channel and the answer is null.
 */
public final class WalleChannelReader {

    private WalleChannelReader() {
    }

    /** The channel this APK was packaged for, or null when it has none. */
    public static String getChannel(Context context) {
        return null;
    }
}
