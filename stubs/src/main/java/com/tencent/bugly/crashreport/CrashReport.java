package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for Bugly's CrashReport. Crash reports go to Bugly's servers, which are not reachable
 * here, so nothing is collected; crashes show in the log as usual.
 */
public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
