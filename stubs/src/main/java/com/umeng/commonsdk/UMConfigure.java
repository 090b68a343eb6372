package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stands in for Umeng's analytics set-up (com.umeng.umsdk:common). The served jar fails the JVM's
 * bytecode verifier, and its real work is reporting to Umeng's servers, which cannot be reached
 * here: it records nothing.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
