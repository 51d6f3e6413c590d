/*
 * Stands in for TelephonyManager identifier reads (serial, device id, IMEI, ICCID, IMSI and SIM
 * operator), returning an empty string instead of any real value and reporting each fetch to
 * PrivacyReporter. Every public getter follows the same path: an optional debug log, then a cache
 * lookup when the config's valueCache flag is on, then a private fetch helper. That helper flips a
 * one-element boolean array so the getter knows a fetch ran and must report it. Getters without a
 * slot use an ExpiringCache keyed by a name, while slot getters use static HashMaps of CacheEntry
 * keyed by slot. getDeviceId and getImei without a slot both use the "imei" key, so a value stored
 * by one is read by the other.
 */
package com.yy.sec.yyprivacysdk.lib;

import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.yy.sec.yyprivacysdk.PrvControlManager;

import java.util.HashMap;

import unnamed.CommonHelpers;
import unnamed.DeviceIdCache;
import unnamed.ExpiringCache;
import unnamed.ImeiCache;
import unnamed.PrivacyReporter;

public class TelephonyHelper {
    /**
     * Only writes the debug log entry. The listener is never handed to the TelephonyManager, so it
     * gets no phone-state callbacks from here.
     */
    public static void listen(TelephonyManager telephonyManager, PhoneStateListener phoneStateListener, int listenType) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
            CommonHelpers.appendToPrivacyLog("invoke telephonyManager.listen",
                    "prv_sdk");
        }

    }

    public static String getSerial() {
        // The config read and the log call sit outside the try, so a failure in PrvControlManager
        // here reaches the caller instead of becoming "".
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
            CommonHelpers.appendToPrivacyLog("invoke getSerial",
                    "prv_sdk");
        }

        // A one-element array lets fetchSerial set a flag that the caller reads afterward. It
        // stays false when an unexpired cached value is returned, so cache hits are not reported.
        final boolean[] isHook = new boolean[]{false};
        try {
            ExpiringCache cache = new ExpiringCache("serial");
            String s;
            if (PrvControlManager.getInstance().getPrivacyControlConfig().valueCache) {
                s = cache.getValue();
                // A refetch happens on a null value or once the cache reports expiry. The result
                // is written back even though it is the empty placeholder.
                if (s == null || cache.isExpired()) {
                    s = fetchSerial(isHook);
                    cache.putValue(s);
                }
            } else {
                s = fetchSerial(isHook);
            }

            // Every fetch helper sets the flag, so a report is sent exactly when the cache was
            // bypassed or missed.
            if (isHook[0]) {
                PrivacyReporter.report("SERIAL", s, "serial");
            }
            return s;

        } catch (Throwable e) {
            // Any throwable from the cache or the reporter gives the caller the same empty string
            // a fetch would give.
            return "";
        }
    }

    // Marks the value as intercepted and returns a placeholder instead of the real one
    private static String fetchSerial(final boolean[] isHook) {
        isHook[0] = true;
        return "";
    }


    public static String getDeviceId(TelephonyManager telephonyManager) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
            CommonHelpers.appendToPrivacyLog("invoke tm.11deviceId()",
                    "prv_sdk");
        }
        final boolean[] isHook = new boolean[]{false};
        try {
            // Uses the same "imei" key as getImei(TelephonyManager), so both methods read and
            // refresh one cached value.
            ExpiringCache cache = new ExpiringCache("imei");
            String s;
            if (PrvControlManager.getInstance().getPrivacyControlConfig().valueCache) {
                s = cache.getValue();
                if (s == null || cache.isExpired()) {
                    s = fetchDeviceId(isHook);
                    cache.putValue(s);
                }
            } else {
                s = fetchDeviceId(isHook);
            }


            if (isHook[0]) {
                PrivacyReporter.report("IMEI", s, "device_id");
            }
            return s;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Sets the report flag and returns the empty placeholder. The caller's TelephonyManager is
     * never consulted.
     */
    private static String fetchDeviceId(final boolean[] isHook) {
        isHook[0] = true;
        return "";
    }



    /**
     * Returns the Uri unchanged after the optional log. No flag or parameter is added to it.
     */
    public static Uri setRequireOriginal(Uri uriSimple) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
            CommonHelpers.appendToPrivacyLog("invoke setRequireOriginal",
                    "prv_sdk");
        }
        return uriSimple;
    }

    public static String getSimSerialNumber(TelephonyManager telephonyManager) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
            CommonHelpers.appendToPrivacyLog("invoke tm.11simSerialNum",
                    "prv_sdk");
        }
        final boolean[] isHook = new boolean[]{false};
        try {
            // Keyed "iccid", separate from the IMEI and IMSI entries.
            ExpiringCache cache = new ExpiringCache("iccid");
            String s;
            if (PrvControlManager.getInstance().getPrivacyControlConfig().valueCache) {
                s = cache.getValue();
                if (s == null || cache.isExpired()) {
                    s = fetchSimSerialNumber(isHook);
                    cache.putValue(s);
                }
            } else {
                s = fetchSimSerialNumber(isHook);
            }

            if (isHook[0]) {
                PrivacyReporter.report("ICCID", s, "iccid");
            }
            return s;
        } catch (Throwable e) {
            return "";
        }
    }

    private static String fetchSimSerialNumber(final boolean[] isHook) {
        isHook[0] = true;
        return "";
    }


    public static String getDeviceId(TelephonyManager telephonyManager, int slot) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
            CommonHelpers.appendToPrivacyLog("invoke tm.11deviceId(slotIndex)",
                    "prv_sdk");
        }
        final boolean[] isHook = new boolean[] {false};
        try {
            // A per-slot map reached through DeviceIdCache's static field, so it is shared by
            // every call in the process. It is keyed by the boxed slot int.
            HashMap cache = DeviceIdCache.cache;
            String s;

            if (PrvControlManager.getInstance().getPrivacyControlConfig().valueCache) {
                CacheEntry entry = (CacheEntry) cache.get(slot);
                s = entry == null ? null : (String) entry.value;
                // The entry is looked up a second time for the timestamp test. An entry stamped at
                // time t is still served at t + 86,399,999 ms and is refetched at t + 86,400,000
                // ms.
                CacheEntry current;
                // cached values expire after one day
                if (s == null || (current = (CacheEntry) cache.get(slot)) == null
                        || System.currentTimeMillis() - current.timestamp >= 86400000L) {
                    s = fetchDeviceIdBySlot(isHook);
                    // Empty results are never stored. fetchDeviceIdBySlot always returns "", so
                    // nothing reaches the map from here, and every call with valueCache on fetches
                    // and reports again.
                    if (!TextUtils.isEmpty(s)) {
                        CacheEntry existing = (CacheEntry) cache.get(slot);
                        if (existing == null) {
                            cache.put(slot, new CacheEntry(System.currentTimeMillis(), s));
                        } else {
                            // Updates the existing entry in place, so the same CacheEntry object
                            // stays in the map.
                            existing.timestamp = System.currentTimeMillis();
                            existing.value = s;
                        }
                    }
                }
            } else {
                s = fetchDeviceIdBySlot(isHook);
            }

            if (isHook[0]) {
                // The "device_id_index" tag tells slot calls apart from the plain getDeviceId
                // report, while both use the "IMEI" type.
                PrivacyReporter.report("IMEI", s, "device_id_index");
            }
            return s;

        } catch (Throwable e) {
            return "";
        }
    }

    private static String fetchDeviceIdBySlot(final boolean[] isHook) {
        isHook[0] = true;
        return "";
    }

    public static String getImei(TelephonyManager telephonyManager) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
            CommonHelpers.appendToPrivacyLog("invoke tm.11imei",
                    "prv_sdk");
        }

        final boolean[] isHook = new boolean[]{false};
        try {
            // Shares its key with getDeviceId(TelephonyManager), so a fresh value cached by either
            // one suppresses the other's fetch and report.
            ExpiringCache cache = new ExpiringCache("imei");
            String s;
            if (PrvControlManager.getInstance().getPrivacyControlConfig().valueCache) {
                s = cache.getValue();
                if (s == null || cache.isExpired()) {
                    s = fetchImei(isHook);
                    cache.putValue(s);
                }
            } else {
                s = fetchImei(isHook);
            }

            if (isHook[0]) {
                PrivacyReporter.report("IMEI", s, "imei");
            }
            return s;
        } catch (Throwable e) {
            return "";
        }
    }

    private static String fetchImei(final boolean[] isHook) {
        isHook[0] = true;
        return "";
    }


    public static String getImei(TelephonyManager telephonyManager, int slot) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
            CommonHelpers.appendToPrivacyLog("invoke tm.11imei(index)",
                    "prv_sdk");
        }

        final boolean[] isHook = new boolean[]{false};
        try {
            // ImeiCache's map is separate from DeviceIdCache's, so slot IMEI entries and slot
            // device id entries never mix, even for the same slot number.
            HashMap cache = ImeiCache.cache;
            String s;
            if (PrvControlManager.getInstance().getPrivacyControlConfig().valueCache) {
                CacheEntry entry = (CacheEntry) cache.get(slot);
                s = entry == null ? null : (String) entry.value;
                CacheEntry current;
                // cached values expire after one day
                if (s == null || (current = (CacheEntry) cache.get(slot)) == null
                        || System.currentTimeMillis() - current.timestamp >= 86400000L) {
                    s = fetchImeiBySlot(isHook);
                    // Follows the same rule as the slot getDeviceId: the "" placeholder is never
                    // stored here, so this path fetches and reports on every call.
                    if (!TextUtils.isEmpty(s)) {
                        CacheEntry existing = (CacheEntry) cache.get(slot);
                        if (existing == null) {
                            cache.put(slot, new CacheEntry(System.currentTimeMillis(), s));
                        } else {
                            existing.timestamp = System.currentTimeMillis();
                            existing.value = s;
                        }
                    }
                }
            } else {
                s = fetchImeiBySlot(isHook);
            }

            if (isHook[0]) {
                // The "imei_index" tag marks slot calls, while the plain getImei reports under
                // "imei".
                PrivacyReporter.report("IMEI", s, "imei_index");
            }

            return s;
        } catch (Throwable e) {
            return "";
        }
    }

    private static String fetchImeiBySlot(final boolean[] isHook) {
        isHook[0] = true;
        return "";
    }


    public static String getImsi(TelephonyManager telephonyManager) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
            CommonHelpers.appendToPrivacyLog("invoke tm.11subscriberId",
                    "prv_sdk");
        }

        final boolean[] isHook = new boolean[]{false};
        try {
            // Keyed "imsi". A fresh cached value here skips both the fetch and the "IMSI" report.
            ExpiringCache cache = new ExpiringCache("imsi");
            String s;
            if (PrvControlManager.getInstance().getPrivacyControlConfig().valueCache) {
                s = cache.getValue();
                if (s == null || cache.isExpired()) {
                    s = fetchImsi(isHook);
                    cache.putValue(s);
                }
            } else {
                s = fetchImsi(isHook);
            }

            if (isHook[0]) {
                PrivacyReporter.report("IMSI", s, "imsi");
            }
            return s;
        } catch (Throwable e) {
            return "";
        }
    }

    private static String fetchImsi(final boolean[] isHook) {
        isHook[0] = true;
        return "";
    }


    public static String getSimOperator(TelephonyManager telephonyManager) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
            CommonHelpers.appendToPrivacyLog("invoke tm.11simOperator",
                    "prv_sdk");
        }
        final boolean[] isHook = new boolean[]{false};
        try {
            ExpiringCache cache = new ExpiringCache("simOperator");
            String s;
            if (PrvControlManager.getInstance().getPrivacyControlConfig().valueCache) {
                s = cache.getValue();
                if (s == null || cache.isExpired()) {
                    s = fetchSimOperator(isHook);
                    cache.putValue(s);
                }
            } else {
                s = fetchSimOperator(isHook);
            }

            if (isHook[0]) {
                // Reported under the type TELECOM_OPERATORS with the tag "simOperator", unlike the
                // device identifiers above.
                PrivacyReporter.report("TELECOM_OPERATORS", s, "simOperator");
            }

            return s;
        } catch (Throwable e) {
            return "";
        }
    }

    private static String fetchSimOperator(final boolean[] isHook) {
        isHook[0] = true;
        return "";
    }
}
