/*
 * Stand-in for the small logging library: writes to logcat under the tag "LogX".
 */
package com.king.logx;

import android.util.Log;

public class LogX {
    public static void d(String msg, Object... args) {
        Log.d("LogX", args.length == 0 ? msg : String.format(msg, args));
    }

    public static void e(Throwable t) {
        Log.e("LogX", String.valueOf(t.getMessage()), t);
    }
}
