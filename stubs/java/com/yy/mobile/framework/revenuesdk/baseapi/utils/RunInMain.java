/*
 * Stand-in for the payment SDK's main-thread helper: runs at once on the main thread, else posts.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.utils;

import android.os.Handler;
import android.os.Looper;

public class RunInMain {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void run(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else MAIN.post(runnable);
    }
}
