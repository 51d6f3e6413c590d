/*
 * Device and app facts the auth SDK sends with its setup, read through the public Android APIs.
 * Identifiers that current Android no longer gives to apps (IMEI, MAC address) come back empty.
 */
package com.yy.udbauth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AUtils {
    /** Values of getCarrierType. */
    public static final int CARRIER_NONE = 0;
    public static final int CARRIER_WIFI = 1;
    public static final int CARRIER_MOBILE = 2;
    public static final int CARRIER_OTHER = 3;

    public static String getDeviceId(Context context) {
        // ANDROID_ID, which current Android scopes per signing key and user.
        // Settings.Secure.getString may return null.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getIMEI(Context context) {
        return "";
    }

    public static String getMacAddress(Context context) {
        return "";
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOSVersionName() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Four keys: manufacturer, model, os (the release name) and sdk (the API level as a number),
     * returned as JSON text.
     */
    public static String getDeviceInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("model", Build.MODEL);
            json.put("os", Build.VERSION.RELEASE);
            json.put("sdk", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** Package name and version name joined by "_", or just the package name when unknown. */
    public static String getPackageAndVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return context.getPackageName() + "_" + info.versionName;
        } catch (Exception e) {
            // When the package can't be found or the lookup fails, the version part is dropped.
            return context.getPackageName();
        }
    }

    private static String simOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        // A missing TelephonyManager or no SIM operator gives the empty string, so getMCC and
        // getMNC then answer empty too.
        return op == null ? "" : op;
    }

    public static String getMCC(Context context) {
        String op = simOperator(context);
        // The SIM operator is the MCC followed by the MNC. For example, "46001" gives MCC "460"
        // and MNC "01", and text shorter than three characters gives an empty MCC.
        return op.length() >= 3 ? op.substring(0, 3) : "";
    }

    public static String getMNC(Context context) {
        String op = simOperator(context);
        // This needs more than three characters, so an operator of exactly three gives an empty
        // MNC.
        return op.length() > 3 ? op.substring(3) : "";
    }

    public static int getCarrierType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // The values match NetUtil's network types: a network that is not connected is
        // CARRIER_NONE, and any other connected type is CARRIER_OTHER.
        if (info == null || !info.isConnected()) return CARRIER_NONE;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return CARRIER_WIFI;
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) return CARRIER_MOBILE;
        return CARRIER_OTHER;
    }

    /** Names of the app's native libraries, comma separated. */
    public static String getLibList(Context context) {
        String dir = context.getApplicationInfo().nativeLibraryDir;
        // A missing directory, or one that can't be listed, makes listFiles return null, and the
        // result is the empty string. The names come in the order the file system lists them.
        File[] files = dir == null ? null : new File(dir).listFiles();
        StringBuilder sb = new StringBuilder();
        if (files != null) {
            for (File f : files) {
                // A comma goes before every name but the first.
                if (sb.length() > 0) sb.append(',');
                sb.append(f.getName());
            }
        }
        return sb.toString();
    }

    public static String getSystemTime() {
        // Uses the device's local time zone, with a US locale so the digits stay ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** SHA-1 of the password's UTF-8 bytes as lower-case hex, or null when password is null. */
    public static String getPasswdSha1(String password) {
        if (password == null) return null;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(password.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // %02x keeps the leading zero and formats a negative Byte as unsigned, so each byte
            // gives two hex digits and the 20-byte digest gives 40 characters.
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
