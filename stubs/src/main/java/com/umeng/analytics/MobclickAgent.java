package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Stands in for Umeng's analytics agent (com.umeng.umsdk:common). The served jar fails the JVM's
 * bytecode verifier, and its real work is reporting to Umeng's servers, which cannot be reached
 * here: events are dropped.
 */
public class MobclickAgent {
    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> values) {
    }
}
