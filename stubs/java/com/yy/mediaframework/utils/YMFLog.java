/*
 * Stand-in for the media framework's logger: writes to logcat, tagged with the caller object.
 */
package com.yy.mediaframework.utils;

import android.util.Log;

public class YMFLog {
    public static void info(Object owner, String tag, String msg) {
        Log.i(tag, prefix(owner) + msg);
    }

    public static void warn(Object owner, String tag, String msg) {
        Log.w(tag, prefix(owner) + msg);
    }

    public static void error(Object owner, String tag, String msg) {
        Log.e(tag, prefix(owner) + msg);
    }

    private static String prefix(Object owner) {
        return owner == null ? "" : owner.getClass().getSimpleName() + " ";
    }
}
