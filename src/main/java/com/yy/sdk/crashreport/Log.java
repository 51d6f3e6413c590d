/*
 * Passes crash-report log lines to KLog under the caller's tag; e writes a null message as "null".
 */
package com.yy.sdk.crashreport;

import tv.athena.klog.api.KLog;

/**
 * 崩溃上报模块的日志出口
 */
public class Log {
    public static void i(String tag, String msg) {
        KLog.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        KLog.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        KLog.e(tag, String.valueOf(msg));
    }
}
