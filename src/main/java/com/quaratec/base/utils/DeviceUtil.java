/*
 * Gives each install a stable random UUID, created on the first request and kept in private
 * SharedPreferences; clearing app data or reinstalling yields a new one.
 */
package com.quaratec.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Description: 设备标识工具类
 */
public class DeviceUtil {
    private DeviceUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    private static final String PREFS_NAME = "device_uuid";
    private static final String KEY_UUID = "uuid";

    /**
     * 本机安装的唯一标识：第一次调用时随机生成并保存，之后返回同一个值
     */
    public static synchronized String getDeviceUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply writes to disk later but updates the in-memory copy at once, and synchronized
            // keeps two first callers from storing different values.
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }
}
