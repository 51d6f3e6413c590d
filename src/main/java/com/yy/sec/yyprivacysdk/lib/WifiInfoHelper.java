/*
 * Wraps MAC address reads from WifiInfo and NetworkInterface, caching them and reporting them
 * through PrivacyReporter. Unlike the telephony wrappers, the fetch helpers here return the real
 * address. For WifiInfo that is its string as-is. For an interface, the bytes are turned into a
 * Base64 string so they fit the string-valued CacheEntry, then decoded back to bytes before
 * returning. The WifiInfo path caches under an ExpiringCache key, while the interface path uses a
 * static TagRegistry map keyed by a value built from the interface name. In both, a one-element
 * boolean array records that a fetch ran, and the catch blocks use it to choose between an empty
 * result and asking the platform directly.
 */
package com.yy.sec.yyprivacysdk.lib;

import android.net.wifi.WifiInfo;
import android.text.TextUtils;
import android.util.Base64;

import com.yy.sec.yyprivacysdk.PrvControlManager;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.HashMap;

import unnamed.CommonHelpers;
import unnamed.ExpiringCache;
import unnamed.PrivacyReporter;
import unnamed.TagRegistry;

public class WifiInfoHelper {
    /**
     * Tag passed to PrivacyReporter for MAC reads from WifiInfo.
     */
    public static final String LOCAL_CACHE_MAC_WIFI = "local_mc_wf";
    /**
     * Prefix for the NetworkInterface report tag. The Base64 address is appended to it, or nothing
     * when the address is empty.
     */
    public static final String LOCAL_CACHE_MAC_NET = "local_mc_net_";


    public static String getMac(WifiInfo info) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
            CommonHelpers.appendToPrivacyLog("invoke wifiInfo.getMacAddress",
                    "prv_sdk");
        }
        final boolean[] isHook = new boolean[]{false};
        try {
            ExpiringCache cache = new ExpiringCache("mac");
            String s;
            if (PrvControlManager.getInstance().getPrivacyControlConfig().valueCache) {
                s = cache.getValue();
                if (s == null || cache.isExpired()) {
                    s = fetchMacFromWifiInfo(isHook, info);
                    cache.putValue(s);
                }
            } else {
                s = fetchMacFromWifiInfo(isHook, info);
            }

            if (isHook[0]) {
                PrivacyReporter.report("MAC_ADDR", s, LOCAL_CACHE_MAC_WIFI);
            }
            return s;
        } catch (Throwable e) {
            // If the failure came after the fetch began, for example with a null info, the flag is
            // set and "" is returned. If it came earlier, such as inside the cache, WifiInfo is
            // asked directly and nothing is reported.
            return isHook[0] ? "" : info.getMacAddress();
        }
    }

    private static String fetchMacFromWifiInfo(final boolean[] isHook, WifiInfo info) {
        isHook[0] = true;
        return info.getMacAddress();
    }


    public static byte[] getMac(NetworkInterface networkInterface) throws SocketException {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
            CommonHelpers.appendToPrivacyLog("invoke wifiInfo.getHardwareAddress",
                    "prv_sdk");
        }
        final boolean[] isHook = new boolean[]{false};
        try {
            String s = null;
            // A null interface gets no registry, which forces the uncached branch below.
            TagRegistry tagRegistry = networkInterface != null ? new TagRegistry(networkInterface.getName()) : null;
            if (PrvControlManager.getInstance().getPrivacyControlConfig().valueCache && tagRegistry != null) {
                String key = tagRegistry.key;
                HashMap tagCache = TagRegistry.cache;

                CacheEntry entry = (CacheEntry) tagCache.get(key);
                if (entry != null) {
                    s = (String) entry.value;
                }
                // An empty key always forces a fetch, even if an entry is stored under it.
                // Otherwise the same 24-hour window as the telephony slot caches applies.
                CacheEntry current;
                // cached values expire after one day
                if (s == null || TextUtils.isEmpty(key) || (current = (CacheEntry) tagCache.get(key)) == null
                        || System.currentTimeMillis() - current.timestamp >= 86400000L) {
                    s = fetchMacFromInterface(isHook, networkInterface);
                    // Only non-empty Base64 strings are stored. A missing address ("") or a
                    // SocketException (null) is therefore fetched again on the next call.
                    if (!TextUtils.isEmpty(s)) {
                        CacheEntry existing = (CacheEntry) tagCache.get(key);
                        if (existing == null) {
                            tagCache.put(key, new CacheEntry(System.currentTimeMillis(), s));
                        } else {
                            existing.timestamp = System.currentTimeMillis();
                            existing.value = s;
                        }
                    }
                }
            } else {
                // With a null interface the helper sets the flag and then throws, and the catch
                // turns that into an empty array.
                s = fetchMacFromInterface(isHook, networkInterface);
            }

            // Covers both "" (no address) and null (SocketException) from the helper. The caller
            // gets a zero-length array rather than null.
            if (TextUtils.isEmpty(s)) {
                PrivacyReporter.report("MAC_ADDR", "", LOCAL_CACHE_MAC_NET);
                return new byte[0];
            }
            if (isHook[0]) {
                // On a cache hit the flag stays false and nothing is reported.
                PrivacyReporter.report("MAC_ADDR", s, LOCAL_CACHE_MAC_NET+s);
            }
            // Flag 0 is Base64.DEFAULT, the same flag the encoder used, so a 6-byte address
            // encoded by the helper comes back as the same 6 bytes.
            return Base64.decode(s, 0);
        } catch (Throwable e) {
            // With the flag set, failures such as a null interface give an empty array. Otherwise
            // the interface's own address is returned, and its SocketException is the one the
            // method declares.
            return isHook[0] ? new byte[0] : networkInterface.getHardwareAddress();
        }
    }


    // Returns the hardware address Base64-encoded, "" when there is none, null on failure
    private static String fetchMacFromInterface(final boolean[] isHook, NetworkInterface networkInterface) {
        // Set before the address read, so the outer catch knows a fetch was tried even if
        // getHardwareAddress throws something other than SocketException.
        isHook[0] = true;
        try {
            byte[] mac = networkInterface.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                return "";
            }
            return Base64.encodeToString(mac, 0);
        } catch (SocketException e) {
            return null;
        }
    }
}
