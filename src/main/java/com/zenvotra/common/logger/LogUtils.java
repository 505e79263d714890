/*
 * Wraps Android Log so callers may leave out the tag. Those methods take the simple class name of
 * the calling code from the stack, and every message goes through text, so a null message is
 * logged as "null".
 */
package com.zenvotra.common.logger;

import android.util.Log;

/**
 * 日志工具：没有指定tag时用调用处的类名
 */
public class LogUtils {

    private static final String DEFAULT_TAG = "eschool";

    private LogUtils() {
    }

    /**
     * Simple name of the class that called LogUtils, e.g. "UserManager".
     */
    private static String callerTag() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // 0 is callerTag, 1 the LogUtils method, 2 its caller.
        if (trace.length > 2) {
            String className = trace[2].getClassName();
            // Keeps only what follows the last dot, so "com.a.UserManager$1" gives
            // "UserManager$1": nested and anonymous classes keep their $ part.
            return className.substring(className.lastIndexOf('.') + 1);
        }
        // Reached only when the stack is too short to hold a caller.
        return DEFAULT_TAG;
    }

    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }

    public static void d(String msg) {
        Log.d(callerTag(), text(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void i(String msg) {
        Log.i(callerTag(), text(msg));
    }

    public static void e(String msg) {
        Log.e(callerTag(), text(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(callerTag(), text(msg), tr);
    }
}
