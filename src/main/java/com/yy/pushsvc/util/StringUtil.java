/*
 * Text helpers of the push SDK.
 */
package com.yy.pushsvc.util;

import android.util.Log;

public class StringUtil {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** The throwable with its stack trace, as one text. */
    public static String exception2String(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
