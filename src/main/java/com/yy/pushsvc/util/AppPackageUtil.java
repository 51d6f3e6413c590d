/*
 * App facts the push SDK works with. The push app key and the vendor keys come from the app's
 * manifest meta-data (YYPUSH_APPKEY, XIAOMI_APPID, XIAOMI_APPKEY, OPUSH_APPKEY, OPUSH_APPSECRET;
 * the subscribe channel lists under the keys the caller names) unless set through the setters.
 * A vendor push is supported on that vendor's devices only.
 */
package com.yy.pushsvc.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AppPackageUtil {
    private static final String TAG = "AppPackageUtil";
    /**
     * 0 means not yet known. init and getAppKey read the manifest only while the key is 0, so a
     * key set through setAppKey wins over the manifest.
     */
    private static volatile int sAppKey = 0;
    /**
     * The tickets hold what the setters were given, with null stored as the empty string; the
     * getters ignore their context.
     */
    private static volatile String sRegisterTicket = "";
    private static volatile String sAccountTicket = "";

    public static void init(Context context) {
        // The manifest is read only while the key is 0, so a stored nonzero key makes later calls
        // do nothing. A missing YYPUSH_APPKEY leaves 0, so the next getAppKey reads the manifest
        // again.
        if (sAppKey == 0) {
            sAppKey = metaData(context).getInt("YYPUSH_APPKEY", 0);
        }
    }

    /**
     * Never returns null: a failed lookup or an app without meta-data gives an empty Bundle, so
     * callers read keys without checks.
     */
    private static Bundle metaData(Context context) {
        try {
            Bundle md = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (md != null) return md;
        } catch (Exception e) {
            PushLog.log(TAG, "metaData failed: " + e);
        }
        return new Bundle();
    }

    private static String metaString(Context context, String key) {
        // get is used because a meta-data value may be stored as a number; String.valueOf turns it
        // into text, and a missing key gives the empty string.
        Object v = metaData(context).get(key);
        return v == null ? "" : String.valueOf(v);
    }

    public static int getAppKey(Context context) {
        // A null context skips the lookup and returns whatever is stored, possibly 0.
        if (sAppKey == 0 && context != null) init(context);
        return sAppKey;
    }

    public static void setAppKey(int appKey) {
        sAppKey = appKey;
    }

    public static String getRegisterTicket(Context context) {
        return sRegisterTicket;
    }

    public static void setPsetPushRegUniTicket(String ticket) {
        sRegisterTicket = ticket == null ? "" : ticket;
    }

    public static String getAccountTicket(Context context) {
        return sAccountTicket;
    }

    public static void setPushAuthUniTicket(String ticket) {
        sAccountTicket = ticket == null ? "" : ticket;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** The Android release the device runs (the "sysVer" of the SDK's reports). */
    public static String getSDKVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isMainProcess(Context context) {
        // The main process is the one named after the package; Application.getProcessName needs
        // API 28.
        return context.getPackageName().equals(Application.getProcessName());
    }

    /** The comma-separated list under key, trimmed, without empty entries. */
    public static List<String> getSubscribeChannels(Context context, String key) {
        List<String> channels = new ArrayList<>();
        // Example: " a, ,b " splits into " a", " ", "b " and yields [a, b]. A missing key gives
        // "", which yields an empty list.
        for (String s : metaString(context, key).split(",")) {
            s = s.trim();
            if (!s.isEmpty()) channels.add(s);
        }
        return channels;
    }

    /** A system property, or "" when it can't be read. */
    public static String getSystemPropertyValue(String key) {
        try {
            // SystemProperties is not public API, so it is reached by reflection; any failure,
            // including a missing class or method, answers the empty string.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            Object v = get.invoke(null, key);
            return v == null ? "" : String.valueOf(v);
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getXiaomiAppid(Context context) {
        return metaString(context, "XIAOMI_APPID");
    }

    public static String getXiaomiAppkey(Context context) {
        return metaString(context, "XIAOMI_APPKEY");
    }

    public static String getOpushAppkey(Context context) {
        return metaString(context, "OPUSH_APPKEY");
    }

    public static String getOpushAppSecret(Context context) {
        return metaString(context, "OPUSH_APPSECRET");
    }

    private static boolean isMaker(String... makers) {
        for (String maker : makers) {
            // A maker matches on either the manufacturer or the brand, ignoring case, so a device
            // whose brand is Redmi counts for Xiaomi push.
            if (maker.equalsIgnoreCase(Build.MANUFACTURER) || maker.equalsIgnoreCase(Build.BRAND)) return true;
        }
        return false;
    }

    public static boolean isSupportMipush(Context context) {
        // None of these checks reads its context argument; only the build fields decide.
        return isMaker("Xiaomi", "Redmi");
    }

    public static boolean isSupportHms(Context context) {
        return isMaker("HUAWEI");
    }

    public static boolean isSupportHonor(Context context) {
        return isMaker("HONOR");
    }

    public static boolean isSupportOpush(Context context) {
        return isMaker("OPPO", "OnePlus", "realme");
    }

    public static boolean isSupportVivoPush(Context context) {
        return isMaker("vivo");
    }

    public static boolean isSupportMeizuPush(Context context) {
        return isMaker("Meizu");
    }
}
