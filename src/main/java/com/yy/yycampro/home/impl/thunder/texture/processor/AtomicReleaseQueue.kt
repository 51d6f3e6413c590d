/*
 * Holds cache leases whose release waits for the GL thread. Overlay owners enqueue a lease when its
 * bitmap is replaced or removed; the GL pass drains the queue under its lock and releases the
 * leases outside it. When no GL pass will come (renderer down, failed init), flushPending releases
 * what is queued at once. terminate closes the queue for good.
 */
package com.yy.yycampro.home.impl.thunder.texture.processor

class AtomicReleaseQueue<T>(private val releaser: (T) -> Unit) {
    val lock = Any()
    private val pending = ArrayList<T>()
    @Volatile
    private var terminated = false

    fun enqueue(item: T) {
        synchronized(lock) { pending.add(item) }
    }

    fun enqueueAll(items: Collection<T>) {
        synchronized(lock) { pending.addAll(items) }
    }

    /** True until terminate; a terminated queue takes no more GL work. */
    fun isOpen(): Boolean = !terminated

    /** Caller holds [lock]. */
    fun drainAll(): List<T> = pending.toList().also { pending.clear() }

    fun releaseAll(items: List<T>) {
        items.forEach(releaser)
    }

    /** Releases every queued item now. */
    fun flushPending() {
        releaseAll(synchronized(lock) { drainAll() })
    }

    /** Closes the queue and releases the given items together with the queued ones. */
    fun terminate(items: Collection<T>) {
        terminated = true
        enqueueAll(items)
        flushPending()
    }
}
