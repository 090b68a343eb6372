/*
 * Turns a millisecond count into display text in two styles that share the same split into minutes
 * and seconds. Both drop the sub-second remainder and never add an hour field.
 */
package com.quaratec.mifan.utils;

import java.util.Locale;

/**
 * 播放时间的显示格式
 */
public final class ParamsUtil {

    private ParamsUtil() {
    }

    /**
     * 毫秒转成 "mm:ss"，例如 83000 得到 "01:23"；超过一小时时分钟继续累加，例如 "75:10"。负数按 0 处理。
     */
    public static String millsecondsToStr(int milliseconds) {
        int totalSeconds = Math.max(milliseconds, 0) / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        // Locale.US keeps the digits ASCII on any device; 3723000 ms gives 3723 s, which is 62 min
        // and 3 s, so the result is "62:03".
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * 毫秒转成中文时长，例如 83000 得到 "1分23秒"，15000 得到 "15秒"。负数按 0 处理。
     */
    public static String millSecondsToChineseStr(int milliseconds) {
        int totalSeconds = Math.max(milliseconds, 0) / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        if (minutes > 0) {
            return minutes + "分" + seconds + "秒";
        }
        return seconds + "秒";
    }
}
