/*
 * Process-wide cache of the device id per SIM slot (slot number to CacheEntry), read and filled by
 * TelephonyHelper.getDeviceId(TelephonyManager, int).
 */
package unnamed;

import java.util.HashMap;

public class DeviceIdCache {
    public static final HashMap cache = new HashMap();
}
