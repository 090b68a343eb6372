/*
 * Static date helpers that cut a time down to its midnight, format millisecond times with the
 * pattern constants below, pick a shorter pattern for the current year, write coarse elapsed-time
 * text and pick a greeting by hour. Calendar.getInstance and SimpleDateFormat(String) use the
 * device's default time zone and locale, so every result depends on them.
 */
package com.quaratec.mifan.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @Title: CalendarUtils
 * @Package com.quaratec.mifan.utils
 * @Description: 日期转换工具
 */

public final class CalendarUtils {

    /**
     * 86,400,000 ms; the int product fits below 2^31 before it widens to long.
     */
    private static final long MS_PER_DAY = 1000 * 60 * 60 * 24;
    public static final String TIME_SECOND_TYPE = "yyyy.MM.dd  HH:mm:ss";
    public static final String TIME_MINUTE_TYPE = "yyyy.MM.dd  HH:mm";
    public static final String TIME_TYPE = "yyyy.MM.dd";
    public static final String TIME_TYPE3 = "yyyy年MM月dd日";
    public static final String TIME_TYPE_1 = "MM.dd";
    public static final String TIME_TYPE_2 = "yyyy.MM.dd";

    private CalendarUtils() {

    }

    /**
     * 将 long 时间截取为当天零点的毫秒值
     */
    public static long toDateOnly(long millis) {
        // Reads the millis in the default time zone, so the midnight returned is local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return toDateOnly(calendar).getTimeInMillis();
    }

    /**
     * 将 Calendar 截取为只含年月日的新 Calendar
     */
    public static Calendar toDateOnly(Calendar calendar) {
        // The clone keeps the input's time zone. clear zeroes every field, then only year, month
        // and day are set back, so hour, minute, second and millisecond all end up zero.
        Calendar result = (Calendar) calendar.clone();
        result.clear();
        result.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        return result;
    }

    /**
     * long 转 String
     */
    public static String longToString(long time, String type) {
        // A new formatter per call; an invalid pattern throws IllegalArgumentException.
        SimpleDateFormat format = new SimpleDateFormat(type);
        Date date = new Date(time);
        return format.format(date);
    }

    /**
     * long类型转日期字符串
     * 同年时使用 sameYearType 格式，否则使用 type 格式
     */
    public static String longToString(long millis, String sameYearType, String type) {
        // Only the calendar year is compared. With TIME_TYPE_1 and TIME_TYPE, a time in the
        // current year prints as "MM.dd" and any other year as "yyyy.MM.dd".
        if (toGetYear(millis) == toGetYear(Calendar.getInstance().getTimeInMillis())) {
            SimpleDateFormat format = new SimpleDateFormat(sameYearType);
            Date date = new Date(millis);
            return format.format(date);
        } else {
            return longToString(millis, type);
        }
    }

    public static long toGetYear(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * 时间差(天时分)
     */
    public static String distanceTime(long currentTime, long oldTime) {
        Log.e("time:", currentTime + "\n" + oldTime);
        long day = 0;
        long hour = 0;
        long min = 0;
        String time = null;
        // Returns null when currentTime is 0, and below when currentTime is before oldTime.
        if (currentTime == 0)
            return time;

        if (currentTime == 0)
            return time;

        if (currentTime < oldTime)
            return time;

        long diff = currentTime - oldTime;

        // Trace for diff 90,061,000: day = 1, the 3,661,000 left gives hour = 1, and the 61,000
        // left gives min = 1.
        day = diff / (24 * 60 * 60 * 1000);
        hour = (diff - day * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        min = (diff - day * (24 * 60 * 60 * 1000) - hour * (60 * 60 * 1000))
                / (60 * 1000);
        // Once a day or an hour has passed, minutes are dropped: the trace above prints "1天1小时".
        // Only a diff under one hour, such as 3,000,000 ms, prints minutes, here "50分钟".
        if (day > 0 || hour > 0) {
            time = day + "天" + hour + "小时";
        } else {
            time = min + "分钟";
        }

        return time;

    }

    /**
     * 根据时间获取问候语
     */
    public static String getGreetingsWord() {
        String greetingsWord = "";
        Calendar mCalendar = Calendar.getInstance();
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        // Hours 0–10 are morning, 11–12 noon, 13–16 afternoon, and 17–23 fall to the else as
        // evening.
        if (0 <= hour && hour < 11) {
            greetingsWord = "早上好!";
        } else if (11 <= hour && hour < 13) {
            greetingsWord = "中午好!";
        } else if (13 <= hour && hour < 17) {
            greetingsWord = "下午好!";
        } else {
            greetingsWord = "晚上好!";
        }
        return greetingsWord;
    }
}
