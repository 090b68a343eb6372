package com.quaratec.base.utils;

/**
 * Description: 字符串工具类
 */
public class StringUtils {
    private StringUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * True for null or a zero-length string.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * Same test as isEmpty.
     */
    public static boolean isNullOrEmpty(CharSequence str) {
        return isEmpty(str);
    }
}
