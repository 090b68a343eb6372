package com.quaratec.base.utils;

/**
 * Description: 对象工具类
 */
public class ObjectUtils {
    private ObjectUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Returns the reference unchanged; throws NullPointerException when it is null.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
