/*
 * A BoundedCache limited by the given size, whose only eviction work is recycling the key, done
 * inside a synchronized block on that queue so that concurrent evictions offer one at a time.
 */
package unnamed;

import java.util.ArrayDeque;

class ResourcePool extends BoundedCache<KeyedCache.CacheKey<Object>, Object> {
    public ResourcePool(long size) {
        super(size);
    }

    // Evicted keys go back to the shared key queue for reuse
    @Override
    public final void onEntryEvicted(KeyedCache.CacheKey<Object> key, Object value) {
        ArrayDeque queue = ((KeyedCache.CacheKey) null).queue;
        synchronized (queue) {
            queue.offer(key);
        }
    }
}
