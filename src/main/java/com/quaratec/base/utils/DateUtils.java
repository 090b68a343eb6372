package com.quaratec.base.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Description: 处理时间的工具类 SimpleDateFormat 线程不安全
 */
public class DateUtils {

    // ============================================时间转换相关====================================
    private DateUtils() {
        // Static helpers only; throwing also stops instantiation through reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Date and time are split by a full-width space here, not the ASCII space of
     * DATE_FORMAT_Line_EN, so text in one form won't parse with the other.
     */
    public static final String DATE_FORMAT_Line = "yyyy-MM-dd　HH:mm:ss";
    public static final String DATE_FORMAT_Line_EN = "yyyy-MM-dd HH:mm:ss";

    public static final String DATE_FORMAT_SLASH_YYMMDDHHMMSS = "yyMMddHHmmss";
    public static final String DATE_FORMAT_SLASH_YY_MM_DD_HH_MM_SS = "yy/MM/dd HH:mm:ss";
    // 中文
    public static final String DATE_FORMAT_CH_Data = "yyyy年MM月dd日";
    public static final String DATE_FORMAT_CH_Data_MONTH = "yyyy年MM月";
    public static final String DATE_FORMAT_CH_LONG = "yyyy年MM月dd日 　HH:mm:ss";
    public static final String DATE_FORMAT_CH_SHORT = "HH:mm";
    /**
     * Identical to DATE_FORMAT_CH_LONG_WEEK. E prints the weekday name in the default locale.
     */
    public static final String DATE_FORMAT_CH_NO_SS = "yyyy年MM月dd日 　HH:mm E";
    public static final String DATE_FORMAT_CH_SHORT_SS = "HH:mm:ss";
    public static final String DATE_FORMAT_CH_SHORT_LINE_YYYY_MM = "yyyy-MM";
    /**
     * Same pattern as DATE_FORMAT_SORT_LINE_DATA.
     */
    public static final String DATE_FORMAT_CH_SHORT_LINE_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String DATE_FORMAT_CH_SHORT_LINE_MM_DD = "MM-dd";
    public static final String DATE_FORMAT_CH_SHORT_LINE_MM = "MM";
    public static final String DATE_FORMAT_CH_SLASH_YYYY_MM_DD = "yyyy/MM/dd";
    public static final String DATE_FORMAT_CH_SLASH_YY_MM_DD = "yy/MM/dd";
    public static final String DATE_FORMAT_CH_LONG_WEEK = "yyyy年MM月dd日 　HH:mm E";
    public static final String DATE_FORMAT_SORT_LINE_DATA = "yyyy-MM-dd";

    /**
     * A fresh SimpleDateFormat per call because instances are not thread-safe. The suppressed lint
     * check is about the implicit default locale, so output follows the device locale and time
     * zone.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDateToString(String formatType, Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatType);
        return dateFormat.format(date);
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatLongToString(String formatType, Long millSecond) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatType);
        return dateFormat.format(new Date(millSecond));
    }

    /**
     * 将时间转换成字符串格式
     *
     * @param dataFormat
     * @return
     */
    public static String getDayOfCurrent(String dataFormat) {
        // "yyyy-MM-dd HH:mm:ss"
        SimpleDateFormat dateformat = new SimpleDateFormat(dataFormat);
        return dateformat.format(new Date());
    }

    /**
     * 根据指定的格式将一个字符串解析为一个时间戳
     *
     * @param parseFormat  如"yyyy-MM-dd HH:mm:ss"
     * @param dateString
     * @return Date
     */
    public static Date stringToDate(String parseFormat, String dateString) {
        // A null string returns null, and a null pattern falls back to DATE_FORMAT_Line_EN.
        // parse() is lenient and reads only a leading match. Trailing text is ignored, and
        // out-of-range fields roll over, so day 32 lands in the next month.
        if (null == dateString) {
            return null;
        }
        if (null == parseFormat) {
            parseFormat = DATE_FORMAT_Line_EN;
        }

        SimpleDateFormat formater = new SimpleDateFormat(parseFormat);
        Date tempDate = null;
        try {
            tempDate = formater.parse(dateString);
        } catch (ParseException e) {
            tempDate = null;
        }
        return tempDate;
    }

    /**
     * 时间戳
     *
     * @param parseFormat
     * @param dateString
     * @return
     */
    public static long stringToLong(String parseFormat, String dateString) {
        Date date = stringToDate(parseFormat, dateString);
        // -1 stands for null or unparsable input.
        return null != date ? date.getTime() : -1;
    }

    /**
     * 根据时间格式解析两个时间相差天数
     *
     * @param parseFormat   如 "yyyyMMddHHmmss"
     * @param strEndTime
     * @param strBeginTime
     * @return
     */
    public static int daysBetween(String parseFormat, String strEndTime, String strBeginTime) {

        // Both strings must parse with parseFormat. Otherwise stringToDate returns null, and
        // Calendar.setTime(null) throws NullPointerException.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(stringToDate(parseFormat, strEndTime));
        long time1 = calendar.getTimeInMillis();
        calendar.setTime(stringToDate(parseFormat, strBeginTime));
        long time2 = calendar.getTimeInMillis();
        // Whole days by truncating division, not calendar days: a 47-hour gap gives 1, a -47-hour
        // gap gives -1.
        long between_days = (time1 - time2) / (1000 * 3600 * 24);
        // parseInt throws NumberFormatException if the day count leaves int range.
        return Integer.parseInt(String.valueOf(between_days));
    }

    /**
     * 将时间戳转换成String
     *
     * @param parseFormat
     * @param date
     * @return
     */
    public static String dateToString(String parseFormat, Date date) {
        SimpleDateFormat formater = new SimpleDateFormat(parseFormat);
        return formater.format(date);
    }

    /**
     * Gives 28 to 31 for the month holding time, in the default time zone. A null time throws on
     * unboxing.
     */
    public static int getDaysOfMonth(Long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 根巨时间戳获取年份
     *
     * @param dateTime
     * @return
     */
    public static int getYearByLong(Long dateTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime);
        return calendar.get(Calendar.YEAR);
    }

    public static int getMonthByLong(Long dateTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime);
        // Calendar.MONTH is zero-based: January is 0, December 11.
        return calendar.get(Calendar.MONTH);
    }

    /**
     * preCurrDate must parse with dateFormate. add() carries into month and year: adding 1 to the
     * 31st of a 31-day month gives the 1st of the next.
     */
    public static Calendar addDay(String dateFormate, String preCurrDate, int preDay) {
        Calendar checkCal = Calendar.getInstance();
        checkCal.setTime(stringToDate(dateFormate, preCurrDate));
        checkCal.add(Calendar.DAY_OF_MONTH, preDay);
        return checkCal;
    }

    /**
     * 根据时间戳获取日期（日）
     *
     * @param dateTime
     * @return
     */
    public static int getDayByLong(Long dateTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Compares calendar years only. A null preCheckDateTime means now, while preDateTime must be
     * non-null.
     */
    public static boolean isCurrentYear(Long preDateTime, Long preCheckDateTime) {
        Calendar calendar = Calendar.getInstance();
        if (null != preCheckDateTime) {
            calendar.setTimeInMillis(preCheckDateTime);
        }
        int currentYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(preDateTime);
        int yearTemp = calendar.get(Calendar.YEAR);

        return currentYear == yearTemp;
    }

    /**
     * 在当前日期上加月
     *
     * @param month
     * @return
     */
    public static Date getAddMonthDate(int month) {
        Calendar calendar = Calendar.getInstance();
        // Month addition clamps the day: the 31st plus one month into a shorter month ends on that
        // month's last day.
        calendar.add(Calendar.MONTH, month);
        return calendar.getTime();
    }

    /**
     * 在当前日期中加天数
     *
     * @param day
     * @return
     */
    public static Date getAddDayDate(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, day);
        return calendar.getTime();
    }

    /**
     * 在当前日期中加小时
     *
     * @param hour
     * @return
     */
    public static Date getAddHourDate(int hour) {
        Calendar calendar = Calendar.getInstance();
        // HOUR and HOUR_OF_DAY add the same amount of time.
        calendar.add(Calendar.HOUR, hour);
        return calendar.getTime();
    }

    public static int thisYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 判断当前日期是否是特定格式的时间
     *
     * @param dateFormate
     * @param strDate
     * @return
     */
    public static boolean isToday(String dateFormate, String strDate) {
        // strDate must parse, or the null from stringToDate throws at getTime(). Days are compared
        // by local year, month and day.
        Calendar currentCal = Calendar.getInstance();
        int currYear = currentCal.get(Calendar.YEAR);
        int currMonth = currentCal.get(Calendar.MONTH) + 1;
        int currDay = currentCal.get(Calendar.DAY_OF_MONTH);
        Date currentDate = stringToDate(dateFormate, strDate);
        currentCal.setTimeInMillis(currentDate.getTime());
        int tempYear = currentCal.get(Calendar.YEAR);
        int tempMonth = currentCal.get(Calendar.MONTH) + 1;
        int tempDay = currentCal.get(Calendar.DAY_OF_MONTH);
        return (currYear == tempYear && currMonth == tempMonth && currDay == tempDay);
    }

    /**
     * 判断当前时间是否是今天
     *
     * @param timeMillis 毫秒
     * @return
     */
    public static boolean isToday(long timeMillis) {
        // isSameDate compares days in the default time zone, so today follows the device's day.
        long now = getCurrentTime();
        return isSameDate(now, timeMillis);
    }

    /**
     * 是否在当前的月份
     *
     * @param timeMillis
     * @return
     */
    public static boolean isThisMonth(long timeMillis) {
        // isSameMonth compares year and month, so only this month of this year matches.
        long now = getCurrentTime();
        return isSameMonth(timeMillis, now);
    }

    /**
     * 判断当前时间是否是明天
     *
     * @param timeMillis 毫秒
     * @return
     */
    public static boolean isTomorrow(long timeMillis) {
        // Moves now forward one calendar day, then compares by local day through isSameDate.
        Calendar currentCal = Calendar.getInstance();
        currentCal.add(Calendar.DAY_OF_MONTH, 1);
        return isSameDate(currentCal.getTimeInMillis(), timeMillis);
    }

    /**
     * 判断是否是昨天
     *
     * @param timeMillis
     * @return
     */
    public static boolean isYestoday(long timeMillis) {
        Calendar currentCal = Calendar.getInstance();
        currentCal.add(Calendar.DAY_OF_MONTH, -1);
        return isSameDate(currentCal.getTimeInMillis(), timeMillis);
    }

    /**
     * 获取当前时间
     *
     * @return
     */
    public static long getCurrentTime() {
        Calendar currentCal = Calendar.getInstance();
        return currentCal.getTimeInMillis();
    }

    public static String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new java.util.Date());
    }

    /**
     * 判断是否是同一天
     *
     * @param date1
     * @param date2
     * @return
     */
    public static boolean isSameDate(long date1, long date2) {
        // Each time's offset in the default time zone (daylight saving included) is added before
        // dividing by 86,400,000 ms, so days are local dates. Negative local times truncate toward
        // zero, so -1 ms and 1 ms local share day 0.
        TimeZone zone = TimeZone.getDefault();
        long m1 = (date1 + zone.getOffset(date1)) / (60 * 60 * 24 * 1000);
        long m2 = (date2 + zone.getOffset(date2)) / (60 * 60 * 24 * 1000);
        return m1 == m2;
    }

    /**
     * 根据具体的时间毫秒数和传递的参数是否一个月内
     *
     * @param date1         时间的具体毫秒数
     * @param preCheckDate  需要检查的具体时间
     * @return
     */
    public static boolean isCurrentMonth(long date1, Long preCheckDate) {
        // Year and month are compared. A null preCheckDate means now.
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTimeInMillis(date1);
        Calendar checkCal = Calendar.getInstance();
        if (preCheckDate != null) {
            checkCal.setTimeInMillis(preCheckDate);
        }
        int currentMonth = currentCal.get(Calendar.MONTH);
        int monthTemp = checkCal.get(Calendar.MONTH);
        return currentCal.get(Calendar.YEAR) == checkCal.get(Calendar.YEAR) && currentMonth == monthTemp;
    }

    /**
     * Each time is moved back to the first day of its week (the default locale's), and the weeks
     * match when those days share year and day of year, so a week across New Year is one week and
     * the same week number of another year does not match.
     */
    public static boolean isCurrWeek(long time) {
        Calendar currentCal = Calendar.getInstance();
        currentCal.set(Calendar.DAY_OF_WEEK, currentCal.getFirstDayOfWeek());
        int currYear = currentCal.get(Calendar.YEAR);
        int currWeek = currentCal.get(Calendar.DAY_OF_YEAR);
        currentCal.setTimeInMillis(time);
        currentCal.set(Calendar.DAY_OF_WEEK, currentCal.getFirstDayOfWeek());
        int weekTemp = currentCal.get(Calendar.DAY_OF_YEAR);
        return currYear == currentCal.get(Calendar.YEAR) && currWeek == weekTemp;
    }

    /**
     * isYeaterday gives -1 for today or any later time (shown as HH:mm), 0 for yesterday, and 1
     * for anything earlier (shown as yy/MM/dd).
     */
    public static String convertDateToCustomString(long time) {
        Date date = new Date();
        date.setTime(time);
        int st = isYeaterday(date, null);
        if (st == -1) {//今天
            return formatLongToString(DATE_FORMAT_CH_SHORT, time);
        } else if (st == 0) {
            return "昨天";
        } else {
            return formatLongToString(DATE_FORMAT_CH_SLASH_YY_MM_DD, time);
        }
    }

    /**
     * 判断一个时间是否是昨天
     *
     * @param date     需要比较的时间
     * @param nowtime  参照时间，为null时取当前时间
     * @return -1:当天  0:昨天  1:之前
     */
    public static int isYeaterday(Date date, Date nowtime) {

        // date是需要与当前系统时间进行比较的DATE

        if (nowtime == null) {
            nowtime = new Date();
        }

        // 本句务必要添加，用于格式化系统时间（“yyyy-MM-dd 00:00:00”）

        SimpleDateFormat dateFormater = new SimpleDateFormat(DATE_FORMAT_SORT_LINE_DATA);

        // Formatting then parsing with a date-only pattern leaves local midnight of nowtime; the
        // parse reads back what format just wrote. With d = midnight minus date: d <= 0 gives -1,
        // 0 < d <= 86,400,000 gives 0 (so yesterday 00:00 still counts as yesterday), and larger d
        // gives 1.
        Date today = null;

        try {
            today = dateFormater.parse(dateFormater.format(nowtime));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 昨天 86400000=24*60*60*1000 一天

        if ((today.getTime() - date.getTime() > 0) && (today.getTime() - date.getTime() <= 86400000)) {
            return 0;
        } else if ((today.getTime() - date.getTime()) <= 0) { // 至少是今天

            return -1;

        } else {

            return 1; //至少是前天

        }

    }

    /**
     * 判断是否在同一个月
     *
     * @param date1
     * @param date2
     * @return
     */
    public static boolean isSameMonth(long date1, long date2) {
        // Year and month are compared.
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTimeInMillis(date1);
        Calendar checkCal = Calendar.getInstance();
        checkCal.setTimeInMillis(date2);
        int currentMonth = currentCal.get(Calendar.MONTH);
        int monthTemp = checkCal.get(Calendar.MONTH);
        return currentCal.get(Calendar.YEAR) == checkCal.get(Calendar.YEAR) && currentMonth == monthTemp;
    }

    /**
     * 外界通过给定一个日期，获取这个时间是星期几（周三，周四）
     *
     * @param inputDate 给定日期
     * @return 这个日期（星期几）
     */
    public static String getWeek(String inputDate) {

        // Unparsable input yields an empty string.
        String weekDate = "";
        SimpleDateFormat formater = new SimpleDateFormat(DATE_FORMAT_SORT_LINE_DATA);

        int week = -1;

        try {
            //获取一个Date的实例，该实例是给定的时间的；
            Date time = formater.parse(inputDate);
            //定义一个Calendar的一个引用，定义成这样 Calendar mCal = Calendar.getInstance();也是可以的
            Calendar mCal = Calendar.getInstance(Locale.CHINA);
            //设置mCal的firstDayOfWeak为Calendar.SUNDAY
            mCal.setFirstDayOfWeek(Calendar.SUNDAY);
            //把当前Date为系统的当前时间转换为传入的指定时间；
            mCal.setTime(time);
            //获取指定时间（即当前时间）的星期几；
            week = mCal.get(Calendar.DAY_OF_WEEK);
        } catch (ParseException e) {
        }

        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday) whatever the first day of week, hence index
        // week - 1.
        String[] days = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

        if (week > 0 && week < 8) {
            weekDate = days[week - 1];
        }

        return weekDate;

    }


    /**
     * 将 毫秒时间 转化为 今天、明天 或 yyyy-MM-dd格式
     *
     * @param timeMillis 毫秒数
     * @return 今天 或 明天 或 yyyy-MM-dd
     */
    public static String formatToTodayOrTomorrow(long timeMillis) {
        // Today's and tomorrow's fields must be read before currentCal is moved to timeMillis.
        // Adding one day carries into month and year, so month and year ends compare correctly.
        Calendar currentCal = Calendar.getInstance();
        int currYear = currentCal.get(Calendar.YEAR);
        int currMonth = currentCal.get(Calendar.MONTH) + 1;
        int currDay = currentCal.get(Calendar.DAY_OF_MONTH);
        currentCal.add(Calendar.DAY_OF_MONTH, 1);
        int currYear_tomorrow = currentCal.get(Calendar.YEAR);
        int currMonth_tomorrow = currentCal.get(Calendar.MONTH) + 1;
        int currDay_tomorrow = currentCal.get(Calendar.DAY_OF_MONTH);

        currentCal.setTimeInMillis(timeMillis);
        int tempYear = currentCal.get(Calendar.YEAR);
        int tempMonth = currentCal.get(Calendar.MONTH) + 1;
        int tempDay = currentCal.get(Calendar.DAY_OF_MONTH);
        String dateTime = "";
        if (currYear == tempYear && currMonth == tempMonth && currDay == tempDay) {
            dateTime = "今天";
        } else if (currYear_tomorrow == tempYear && currMonth_tomorrow == tempMonth && currDay_tomorrow == tempDay) {
            dateTime = "明天";
        } else {
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
            dateTime = dateformat.format(currentCal.getTime());
        }
        return dateTime;
    }

    /**
     * 判断某时间是过期时间
     *
     * @param preDateTime
     * @return
     */
    public static boolean isOverdueDate(long preDateTime) {
        // The currYear fields hold today's date and are read before currentCal is reset.
        // Overdue means a local date before today; any time today is not overdue.
        Calendar currentCal = Calendar.getInstance();
        int currYear = currentCal.get(Calendar.YEAR);
        int currMonth = currentCal.get(Calendar.MONTH) + 1;
        int currDay = currentCal.get(Calendar.DAY_OF_MONTH);

        currentCal.setTimeInMillis(preDateTime);
        int tempYear = currentCal.get(Calendar.YEAR);
        int tempMonth = currentCal.get(Calendar.MONTH) + 1;
        int tempDay = currentCal.get(Calendar.DAY_OF_MONTH);

        if (currYear > tempYear) {
            return true;
        } else if (currYear == tempYear && currMonth > tempMonth) {
            return true;
        } else if (currYear == tempYear && currMonth == tempMonth && currDay > tempDay) {
            return true;
        }
        return false;
    }


    /**
     * 时间戳转换成指定的时间格式
     * @param dateFormat
     * @param preDateTime
     * @return
     */
    public static String formatLongTime(String dateFormat, long preDateTime) {
        SimpleDateFormat dateformat = new SimpleDateFormat(dateFormat);
        return dateformat.format(new Date(preDateTime));
    }


    /**
     * 根据时间格式转换成时间类
     * @param dateFormate
     * @param preText
     * @return
     */
    public static Calendar stringToCalendar(String dateFormate,String preText){
        // preText must parse; a null Date from stringToDate makes setTime() throw.
        Date tempDate=stringToDate(dateFormate,preText);
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(tempDate);
        return calendar;
    }

}
