/*
 * Stands in for socket and settings calls. connect and isConnected log and then delegate to the
 * Socket, and the settings getters pass any key straight through except ANDROID_ID, which goes
 * through a per-table path. That path either serves the value from an ExpiringCache or reads the
 * setting directly, and it reports only real reads to PrivacyReporter. A one-element runStatus
 * array is set to 1 by readSecureSetting or readSystemSetting just before the platform call. It
 * tells the caller whether the platform was queried, which drives both the report and the fallback
 * in each catch block.
 */
package com.yy.sec.yyprivacysdk.lib;

import android.content.ContentResolver;
import android.provider.Settings;
import android.util.Log;

import com.yy.sec.yyprivacysdk.PrvControlManager;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;

import tv.athena.klog.api.KLog;

import unnamed.CommonHelpers;
import unnamed.ExpiringCache;
import unnamed.IoBridgeCheck;
import unnamed.PrivacyReporter;

public class DeviceIdHelper {
    /**
     * Logs the call with the consent flag and whether
     * libcore.io.IoBridge.createMessageForException exists, then connects. Any exception from
     * connect is printed and rethrown, so the caller sees it as from Socket.connect.
     */
    public static void connect(Socket thiz, SocketAddress address, int timeout) throws IOException {
        StringBuilder message = new StringBuilder("invoke connect:").append(thiz).append(",isAgreePolicy():")
                .append(PrvControlManager.isAgreePolicy()).append(",hasCreateMessageForException:");
        boolean hasCreateMessageForException;
        // IoBridgeCheck keeps the reflection result in static flags, so the lookup runs on the
        // first call and later calls only read the stored flag.
        if (IoBridgeCheck.checked) {
            hasCreateMessageForException = IoBridgeCheck.available;
        } else {
            // Looks up libcore.io.IoBridge.createMessageForException once and remembers the result
            hasCreateMessageForException = true;
            IoBridgeCheck.checked = true;
            Class[] parameterTypes = new Class[5];
            parameterTypes[0] = FileDescriptor.class;
            parameterTypes[1] = InetAddress.class;
            parameterTypes[2] = int.class;
            parameterTypes[3] = int.class;
            parameterTypes[4] = Exception.class;
            Method method = null;
            try {
                method = Class.forName("libcore.io.IoBridge").getDeclaredMethod("createMessageForException", parameterTypes);
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                // method stays null
            }
            // Either caught exception leaves method null, which records the method as absent.
            if (method == null) {
                hasCreateMessageForException = false;
            }
            IoBridgeCheck.available = hasCreateMessageForException;
        }
        KLog.w("prv_sdk", message.append(hasCreateMessageForException).toString());

        try {
            thiz.connect(address, timeout);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public static boolean isConnected(Socket socket) {
        Log.d("prv_sdk", "invoke isConnected:");
        return socket.isConnected();
    }

    private static String getAndroidIdFromSettingSecure(final ContentResolver resolver, final String name) {
        // runStatus stays 0 unless readSecureSetting ran, so a value served from the cache is
        // neither read again nor reported.
        final int[] runStatus = {0};
        try {
            final ExpiringCache expiringCache = new ExpiringCache("secure_android_id");
            String androidId = "";
            // With caching on, a stored value is reused until it is null or expired; with caching
            // off, the setting is read on every call.
            if (PrvControlManager.getInstance().getPrivacyControlConfig().valueCache) {
                androidId = expiringCache.getValue();
                if (androidId == null || expiringCache.isExpired()) {
                    androidId = readSecureSetting(runStatus, resolver, name);
                    expiringCache.putValue(androidId);
                }
            } else {
                androidId = readSecureSetting(runStatus, resolver, name);
            }
            Log.d("prv_sdk", "getAndroidIdFromSettingSecure-runStatus[0]:" + runStatus[0]);
            if (runStatus[0] == 1) {
                PrivacyReporter.report("ANDROID_ID", androidId, "secure_android_id");
            }
            return androidId;
        } catch (Throwable e) {
            // If the platform read already happened and a later step threw, an empty string is
            // returned instead of reading twice; if the failure came before the read, the plain
            // Settings.Secure value is returned.
            return runStatus[0] == 1 ? "" : Settings.Secure.getString(resolver, name);
        }
    }

    private static String getAndroidIdFromSettingSystem(final ContentResolver resolver, final String name) {
        final int[] runStatus = {0};
        try {
            final ExpiringCache expiringCache = new ExpiringCache("system_android_id");
            String androidId = "";
            if (PrvControlManager.getInstance().getPrivacyControlConfig().valueCache) {
                androidId = expiringCache.getValue();
                if (androidId == null || expiringCache.isExpired()) {
                    androidId = readSystemSetting(runStatus, resolver, name);
                    expiringCache.putValue(androidId);
                }
            } else {
                androidId = readSystemSetting(runStatus, resolver, name);
            }
            if (runStatus[0] == 1) {
                PrivacyReporter.report("ANDROID_ID", androidId, "system_android_id");
            }
            return androidId;
        } catch (Throwable e) {
            // Same fallback as the secure path, but using Settings.System.
            return runStatus[0] == 1 ? "" : Settings.System.getString(resolver, name);
        }
    }


    public static String getStringFromSettingSecure(final ContentResolver resolver, final String name) {

        if (Settings.Secure.ANDROID_ID.equals(name)) {
            if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
    			CommonHelpers.appendToPrivacyLog("invoke Settings.Secure.getString androidId", "prv_sdk");
			}
            return getAndroidIdFromSettingSecure(resolver, name);
        }

        return Settings.Secure.getString(resolver, name);
    }

    public static String getStringFromSettingSystem(final ContentResolver resolver, final String name) {

        // The System table is checked against the same ANDROID_ID key name; every other name goes
        // straight to Settings.System.
        if (Settings.Secure.ANDROID_ID.equals(name)) {
            if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
    			CommonHelpers.appendToPrivacyLog("invoke Settings.System.getString androidId", "prv_sdk");
    		}
            return getAndroidIdFromSettingSystem(resolver, name);
        }

        return Settings.System.getString(resolver, name);
    }

    private static String readSecureSetting(final int[] runStatus, final ContentResolver resolver, final String name) {
        // Set before the read, so the flag is already 1 if getString throws, and the caller's
        // catch then returns an empty string.
        runStatus[0] = 1;
        return Settings.Secure.getString(resolver, name);
    }

    private static String readSystemSetting(final int[] runStatus, final ContentResolver resolver, final String name) {
        runStatus[0] = 1;
        return Settings.System.getString(resolver, name);
    }
}
