/*
 * Stands in for the crash report SDK's crash log: a line for the report with the given crash id
 * goes to the SDK's log, tagged with that id.
 */
package com.yy.sdk.crashreport;

public class CrashLog {
    public static void writeLog(String tag, String msg, String crashId) {
        Log.e(tag, msg + " [crashId=" + crashId + "]");
    }
}
