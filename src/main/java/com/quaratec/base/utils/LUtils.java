/*
 * Logging front end: each public log method checks the shared isDebug switch, builds a tag from
 * the fixed prefix, and hands the message with a level constant to mulLog, which splits long text
 * into chunks and routes each to the matching android.util.Log call. Throwables are first rendered
 * to their stack trace text.
 */
package com.quaratec.base.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * @Description: Log 打印工具类
 */
public class LUtils {
    private LUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    private static final String TAG = "MIFAN_";

    /**
     * Public and mutable, so setting it false anywhere silences every log method here.
     */
    public static boolean isDebug = true;// 是否需要打印log

    public static final int LOG_LEVEL_D = 2;
    public static final int LOG_LEVEL_I = 1;
    public static final int LOG_LEVEL_E = 3;
    public static final int LOG_LEVEL_V = 4;

    /**
     * getTag joins prefix and name with no underscore, while the two-argument log methods insert
     * one, so the same name yields different tags.
     */
    public static String getTag(Class klass) {
        return TAG + klass.getSimpleName();
    }

    public static String getTag(String klass) {
        return TAG + klass;
    }

    // 下面是默认tag的函数
    public static void i(String msg) {
        if (isDebug) {
            mulLog(TAG, msg, LOG_LEVEL_I);
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            mulLog(TAG, msg, LOG_LEVEL_D);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            mulLog(TAG, msg, LOG_LEVEL_E);
        }
    }

    public static void e(Throwable e) {
        if (isDebug) {
            mulLog(TAG, LogExceptionStack(e), LOG_LEVEL_E);
        }
    }

    public static void v(String msg) {
        if (isDebug) {
            mulLog(TAG, msg, LOG_LEVEL_V);
        }
    }

    // 下面是传入自定义tag的函数
    public static void i(String tag, String msg) {
        if (isDebug) {
            mulLog(TAG + "_" + tag, msg, LOG_LEVEL_I);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            mulLog(TAG + "_" + tag, msg, LOG_LEVEL_D);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            mulLog(TAG + "_" + tag, msg, LOG_LEVEL_E);
        }
    }

    public static void v(String tag, String msg) {
        if (isDebug) {
            mulLog(TAG + "_" + tag, msg, LOG_LEVEL_V);
        }
    }

    /**
     * 将e的错误栈转为string
     */
    public static String LogExceptionStack(Throwable e) {
        StringWriter errorsWriter = new StringWriter();
        // printStackTrace into a StringWriter captures the trace, causes included, as one string
        // for logging.
        e.printStackTrace(new PrintWriter(errorsWriter));
        return errorsWriter.toString();
    }

    /**
     * 长logger打印
     *
     * @param tag
     * @param str
     * @param type
     */
    private static void mulLog(String tag, String str, int type) {
        // Empty messages are dropped; the rest are trimmed before chunking, so leading and
        // trailing whitespace never reaches the log.
        if (StringUtils.isEmpty(str)) {
            return;
        }
        str = str.trim();
        int index = 0;
        int maxLength = 3000;
        String finalString;
        // Chunks of 3000 chars keep each entry under logcat's per-entry limit: a 7000-char message
        // logs as 0–3000, 3000–6000 and 6000–7000. A type matching no level constant logs nothing.
        while (index < str.length()) {
            if (str.length() <= index + maxLength) {
                finalString = str.substring(index);
            } else {
                finalString = str.substring(index, index + maxLength);
            }
            index += maxLength;
            if (type == LOG_LEVEL_D) {
                Log.d(tag, finalString);
            }
            if (type == LOG_LEVEL_I) {
                Log.i(tag, finalString);
            }
            if (type == LOG_LEVEL_E) {
                Log.e(tag, finalString);
            }
            if (type == LOG_LEVEL_V) {
                Log.v(tag, finalString);
            }
        }
    }
}
