/*
 * Turns stack frames into text, one "\tat frame" line each. getStack also includes the frames of
 * getStack and getStackTrace themselves, as the current thread reports them.
 */
package com.yy.sdk.crashreport.util;

import android.os.Looper;

/**
 * 线程堆栈转文本
 */
public class JavaStack {
    public static String getMainThreadJavaStackTrace() {
        return toText(Looper.getMainLooper().getThread().getStackTrace());
    }

    public static String getStack() {
        return toText(Thread.currentThread().getStackTrace());
    }

    private static String toText(StackTraceElement[] elements) {
        StringBuilder builder = new StringBuilder();
        for (StackTraceElement element : elements) {
            builder.append("\tat ").append(element).append('\n');
        }
        return builder.toString();
    }
}
