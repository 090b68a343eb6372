/*
 * Reports connectivity from the active network's NetworkInfo; a missing service or no active
 * network counts as offline.
 */
package com.quaratec.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Description: 网络状态工具类
 */
public class NetWorkUtils {
    private NetWorkUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 是否有网络连接
     */
    public static boolean isNetConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // isConnected is false while a network is still connecting, so that state also reads as
        // offline.
        return info != null && info.isConnected();
    }
}
