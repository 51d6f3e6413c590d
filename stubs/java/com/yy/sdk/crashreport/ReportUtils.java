/*
 * Stands in for the crash report SDK's report settings: holds the device GUID written into local
 * crash reports (see CrashReport).
 */
package com.yy.sdk.crashreport;

public class ReportUtils {
    private static String sGUid = "";

    public static void setGUid(String guid) {
        sGUid = guid == null ? "" : guid;
    }

    public static String getGUid() {
        return sGUid;
    }
}
