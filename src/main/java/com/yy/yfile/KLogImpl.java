/*
 * Passes error lines to KLog.e with the caller's tag unchanged.
 */
package com.yy.yfile;

import tv.athena.klog.api.KLog;

/**
 * yfile 的日志出口，转到 KLog
 */
public class KLogImpl {
    public static void LogE(String tag, String msg) {
        KLog.e(tag, msg);
    }
}
