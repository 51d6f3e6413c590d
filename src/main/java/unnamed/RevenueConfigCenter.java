/*
 * Keeps a process-wide registry of RevenueConfig objects keyed by a pair of ints. addConfig writes
 * and getConfig reads through the same string key built by mapKey.
 */
package unnamed;

import java.util.HashMap;

public class RevenueConfigCenter {
    /**
     * Raw HashMap with no synchronization; a second addConfig for the same pair replaces the
     * earlier entry.
     */
    public static final HashMap configs = new HashMap();

    public static void addConfig(int first, int second, RevenueConfig config) {
        String mapKey = mapKey(first, second);
        Logger4.info("RevenueConfigCenter", "addConfig mapKey:" + mapKey);
        configs.put(mapKey, config);
    }

    public static RevenueConfig getConfig(int first, int second) {
        String mapKey = mapKey(first, second);
        Logger4.debug("RevenueConfigCenter", "getConfig mapKey:" + mapKey);
        return (RevenueConfig) configs.get(mapKey);
    }

    /**
     * Joins the ints with a dash, so (1, 2) gives "1-2" and (2, 1) gives a different key, "2-1".
     */
    public static String mapKey(int first, int second) {
        return first + "-" + second;
    }
}
