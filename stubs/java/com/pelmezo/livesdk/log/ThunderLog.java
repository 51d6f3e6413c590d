/*
 * Stand-in for the media engine's logger: writes to logcat.
 */
package com.pelmezo.livesdk.log;

import android.util.Log;

public class ThunderLog {
    public static boolean isInfoValid() {
        return true;
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void release(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String format, Object... args) {
        Log.w(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
