/*
 * Stands in for the crash report SDK's report settings: holds the device GUID written into local
 * crash reports (see CrashReport) and the last Java stack handed in.
 */
package com.yy.sdk.crashreport;

public class ReportUtils {
    private static String sGUid = "";
    static String sJavaStack;
    static volatile String sCrashId = "";

    public static void setGUid(String guid) {
        sGUid = guid == null ? "" : guid;
    }

    /** Id of the crash report being written (CrashReport sets it), empty before any crash. */
    public static String getCrashId() {
        return sCrashId;
    }

    public static String getGUid() {
        return sGUid;
    }

    /** Keeps the Java stack a JavaStackListener hands in, for the next crash report. */
    public static void b(String javaStack) {
        sJavaStack = javaStack;
    }
}
