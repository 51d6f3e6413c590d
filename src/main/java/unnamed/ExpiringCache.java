/*
 * Keeps string values in one static map shared by every instance, so instances with the same key
 * share an entry. isExpired treats an entry as stale one day after its last write, and always
 * reports expired for non-cacheable instances or empty keys. getValue returns the stored value
 * whatever its age.
 */
package unnamed;

import android.text.TextUtils;

import com.yy.sec.yyprivacysdk.lib.CacheEntry;

import java.util.HashMap;

/**
 * simple mapper for expiring cache (valid for a specific time interval only)
 */
public final class ExpiringCache {

    /**
     * valid interval is one day
     */
    private static final long day = 1000 * 60 * 60 * 24;

    public final boolean cacheable;

    /**
     * cache key
     */
    public final String key;

    public static final HashMap<String, CacheEntry> cache = new HashMap<>();


    public ExpiringCache(String key) {
        this.key = key;
        this.cacheable = true;
    }

    // Instances created this way are never cacheable.
    public ExpiringCache(String key, int variant) {
        this.key = key;
        this.cacheable = false;
    }

    /**
     * cache is expired if:
     * <ol>
     * <li>key is empty</li>
     * <li>cacheable == false</li>
     * <li>there is no cache entry, or the time elapsed since its last update is at least {@link #day}</li>
     * </ol>
     */
    public boolean isExpired() {
        if (!cacheable || TextUtils.isEmpty(key)) {
            return true;
        }
        CacheEntry cacheEntry = cache.get(key);
        // Example: an entry written at time T is fresh until T + 86,399,999 ms and expired from T
        // + 86,400,000 ms.
        return cacheEntry == null || System.currentTimeMillis() - cacheEntry.timestamp >= day;
    }

    /**
     * Stores whatever the cacheable flag. Empty or null values are ignored, which leaves any old
     * entry and its timestamp unchanged.
     */
    public void putValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        CacheEntry cacheEntry = cache.get(key);
        if (cacheEntry == null) {
            cache.put(key, new CacheEntry(System.currentTimeMillis(), value));
        } else {
            // Updating the existing entry refreshes its time, so each write restarts the one-day
            // window.
            cacheEntry.timestamp = System.currentTimeMillis();
            cacheEntry.value = value;
        }
    }

    public String getValue() {
        CacheEntry cacheEntry = cache.get(key);
        return cacheEntry == null ? null : (String) cacheEntry.value;
    }
}
