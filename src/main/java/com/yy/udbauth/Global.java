/*
 * Process-wide settings of the auth SDK, filled by AuthSDK.init: the application context, the
 * app id and key it was set up with, and the app's label for reports.
 */
package com.yy.udbauth;

import android.content.Context;

public class Global {
    private static Context sContext;
    private static String sAppId = "";
    private static String sAppKey = "";

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static String getAppId() {
        return sAppId;
    }

    public static void setAppId(String appId) {
        sAppId = appId;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    /** The app's label, or "" before init. */
    public static String getAppName() {
        return sContext == null ? "" : String.valueOf(sContext.getApplicationInfo().loadLabel(sContext.getPackageManager()));
    }
}
