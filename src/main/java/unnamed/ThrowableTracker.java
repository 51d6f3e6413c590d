/*
 * Captures the current stack as a Throwable into one of two bounded static maps keyed by creation
 * time in milliseconds. When a map is full, the entry with the smallest key is removed before the
 * new one is added.
 */
package unnamed;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Throwable 记录工具类
 *
 * <p>按创建时间保存最近的 Throwable，超过上限时移除最早的一条
 *
 */

public class ThrowableTracker {
    /**
     * Global switch: when false, both record methods return before creating a Throwable.
     */
    public static boolean ENABLED = true;

    private final static int MAX_SHORT = 10;
    private final static int MAX_LONG = 20;

    /**
     * Keyed by System.currentTimeMillis(), so two records in the same millisecond share a key and
     * the later one replaces the earlier.
     */
    public final static ConcurrentHashMap<Long, Throwable> shortTraces = new ConcurrentHashMap<>(32);
    public final static ConcurrentHashMap<Long, Throwable> longTraces = new ConcurrentHashMap<>(32);

    public static void recordShortTrace() {
        try {
            if (!ENABLED) {
                return;
            }
            Throwable trace = new Throwable();
            // A full map is checked by a linear scan for the smallest key. With 10 entries, the
            // next record removes the oldest and the size stays at 10.
            if (shortTraces.size() >= MAX_SHORT) {
                Set<Long> times = shortTraces.keySet();
                long lastTput = Long.MAX_VALUE;
                for (long time : times) {
                    if (time < lastTput) {
                        lastTput = time;
                    }
                }
                shortTraces.remove(lastTput);
            }
            shortTraces.put(System.currentTimeMillis(), trace);
        } catch (Throwable t) {
            int level = LogSettings.level;
        }
    }

    public static void recordLongTrace() {
        try {
            if (!ENABLED) {
                return;
            }
            Throwable trace = new Throwable();
            // Same eviction as the short map, with a limit of 20 entries.
            if (longTraces.size() >= MAX_LONG) {
                Set<Long> times = longTraces.keySet();
                long lastTput = Long.MAX_VALUE;
                for (long time : times) {
                    if (time < lastTput) {
                        lastTput = time;
                    }
                }
                longTraces.remove(lastTput);
            }
            longTraces.put(System.currentTimeMillis(), trace);
        } catch (Throwable t) {
            int level = LogSettings.level;
        }
    }

}
