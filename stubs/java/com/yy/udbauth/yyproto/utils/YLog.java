/*
 * Stand-in for the sign-in SDK's logger: writes to logcat.
 */
package com.yy.udbauth.yyproto.utils;

import android.util.Log;

public class YLog {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
