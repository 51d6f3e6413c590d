/*
 * The push SDK's log. Lines go to the handler given to init (the app passes one that writes to its
 * own log); before that they go to logcat.
 */
package com.yy.pushsvc.util;

import android.content.Context;
import android.util.Log;

import com.yy.pushsvc.log.ILogHandler;

public class PushLog {
    private static final String TAG = "PushLog";
    private static final PushLog INSTANCE = new PushLog();
    private volatile ILogHandler mHandler;

    public static PushLog inst() {
        return INSTANCE;
    }

    public void init(Context context, ILogHandler handler) {
        mHandler = handler;
    }

    public static void log(String msg) {
        ILogHandler handler = INSTANCE.mHandler;
        if (handler != null) {
            handler.i(msg);
        } else {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void log(String tag, String msg) {
        log(tag + " " + msg);
    }

    public static void log(String tag, String msg, Throwable t) {
        log(tag, msg + " " + Log.getStackTraceString(t));
    }
}
