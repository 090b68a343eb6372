/*
 * Debounces clicks by remembering, per integer id, the time of the last accepted click in a shared
 * static map and refusing later calls that come too soon.
 */
package com.quaratec.base.utils;

import java.util.HashMap;

/**
 * 防止快速连击
 */
public class ButtonUtil {
    /**
     * 上次点击时间的HashMap,一个按钮对应一个时间
     */
    public static HashMap<Integer, Long> lastClickTimes = new HashMap<>();

    private static final int DEFAULT_TIME_LIMIT = 1500;

    /**
     * 判断当前id的按钮是否可以点击
     * <p>
     * 判断的依据是两次调用该方法时长间隔是否需要在设置的时间内
     *
     * @param predictId 按钮id
     * @return true 可以点击 false 已经点击了
     */

    public static boolean isClickable(int predictId) {
        return isClickable(predictId, DEFAULT_TIME_LIMIT);
    }

    public static boolean isClickable(int predictId, int consumingThreshold) {
        boolean flag;
        long currentTime = System.currentTimeMillis();
        if (lastClickTimes.containsKey(predictId)) {
            long lastClickTime = lastClickTimes.get(predictId);
            // Strictly greater: with 1500 ms, a click 1000 ms after an accepted one is refused and
            // the stored time is kept, so a click at 1600 ms still passes.
            if (currentTime - lastClickTime > consumingThreshold) {
                flag = true;
                lastClickTimes.put(predictId, currentTime);
            } else {
                flag = false;
            }
        } else {
            flag = true;
            lastClickTimes.put(predictId, System.currentTimeMillis());
        }
        return flag;
    }
}
