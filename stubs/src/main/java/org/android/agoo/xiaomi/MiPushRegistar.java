package org.android.agoo.xiaomi;

import android.content.Context;

/**
 * Stand-in for Umeng push's Xiaomi channel registrar. The Xiaomi push service is not reachable
 * here, so there is nothing to register with.
 */
public class MiPushRegistar {

    public static void register(Context context, String appId, String appKey) {
    }
}
