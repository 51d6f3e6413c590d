/*
 * Stand-in for the WeChat SDK's logger: writes to logcat.
 */
package com.tencent.mm.opensdk.utils;

public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
