/*
 * Stand-in for the payment SDK's logger: writes to the installed IRLogDelegate, else to logcat.
 * e/w/c are the short forms of error/warn.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.log;

import android.util.Log;

public class RLog {
    private static volatile IRLogDelegate delegate;

    public static void setLogDelegate(IRLogDelegate logDelegate) {
        delegate = logDelegate;
    }

    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) return format;
        try {
            return String.format(format, args);
        } catch (Exception e) {
            return format;
        }
    }

    public static void verbose(String tag, String format, Object... args) {
        IRLogDelegate d = delegate;
        if (d != null) d.verbose(tag, format, args); else Log.v(tag, format(format, args));
    }

    public static void debug(String tag, String format, Object... args) {
        IRLogDelegate d = delegate;
        if (d != null) d.debug(tag, format, args); else Log.d(tag, format(format, args));
    }

    public static void info(String tag, String format, Object... args) {
        IRLogDelegate d = delegate;
        if (d != null) d.info(tag, format, args); else Log.i(tag, format(format, args));
    }

    public static void warn(String tag, String format, Object... args) {
        IRLogDelegate d = delegate;
        if (d != null) d.warn(tag, format, args); else Log.w(tag, format(format, args));
    }

    public static void error(String tag, String format, Object... args) {
        IRLogDelegate d = delegate;
        if (d != null) d.error(tag, format, args); else Log.e(tag, format(format, args));
    }

    public static void error(String tag, String message, Throwable t) {
        IRLogDelegate d = delegate;
        if (d != null) d.error(tag, message, t); else Log.e(tag, message, t);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void c(String tag, String message) {
        error(tag, message);
    }

    public static void w(String tag, String message) {
        warn(tag, message);
    }
}
