/*
 * Process-wide cache of the IMEI per SIM slot (slot number to CacheEntry), kept apart from
 * DeviceIdCache and read and filled by TelephonyHelper's slot IMEI lookup.
 */
package unnamed;

import java.util.HashMap;

public class ImeiCache {
    public static final HashMap cache = new HashMap();
}
