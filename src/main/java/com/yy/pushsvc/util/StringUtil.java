/*
 * Text helpers of the push SDK.
 */
package com.yy.pushsvc.util;

import android.util.Log;

public class StringUtil {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** True when s holds no JSON content: null, blank, "null", or an empty object or array. */
    public static boolean isNullJSON(String s) {
        if (s == null) return true;
        String t = s.replaceAll("\\s", "");
        return t.isEmpty() || "null".equals(t) || "{}".equals(t) || "[]".equals(t);
    }

    /** The throwable with its stack trace, as one text. */
    public static String exception2String(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
