/*
 * Counts how many leases and pins hold each value and evicts the value once nothing holds it. A
 * lease creates the entry, and only if the predicate accepts the value. A pin can only attach to a
 * value that already has an entry, so it can keep a leased value alive after its leases end. Both
 * counters are guarded by the single lock shared with the nested Lease and Pin. Whichever release
 * or unpin removes the last holder also removes the entry and calls onEvict, but only after at
 * least one lease release has been requested.
 */
package com.yy.yycampro.home.impl.thunder.texture.processor

import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicBoolean

// 按对象身份统计租约与固定次数，租约释放完且无固定时回调 onEvict
class ResourceCache<T>(
    private val predicate: (T) -> Boolean,
    private val onEvict: (T) -> Unit
) {
    private val lock = Any()
    /**
     * Keyed by object identity, so two equal but distinct values get separate counts; a key is
     * removed exactly when onEvict is called for it.
     */
    private val owners = IdentityHashMap<T, Entry>()

    /**
     * A rejected value returns null and creates no entry. Each call returns a new Lease and adds
     * one, so acquiring the same value twice gives leases = 2, and both leases must be released.
     */
    fun acquireLease(value: T): Lease<T>? = synchronized(lock) {
        if (!predicate(value)) return null
        owners.getOrPut(value) { Entry() }.leases++
        Lease(this, value)
    }

    /**
     * Needs an existing entry, meaning the value is leased or pinned and not yet evicted. The
     * predicate is checked again before the pin count grows.
     */
    fun acquirePin(value: T): Pin<T>? = synchronized(lock) {
        val entry = owners[value] ?: return null
        if (!predicate(value)) return null
        entry.pins++
        Pin(this, value)
    }

    /**
     * releaseRequested is set by the first lease release and never cleared, which is what lets a
     * later unpin evict the value.
     */
    data class Entry(
        var leases: Int = 0,
        var pins: Int = 0,
        var releaseRequested: Boolean = false
    )

    class Lease<T>(
        private val cache: ResourceCache<T>,
        private val value: T
    ) {
        private val released = AtomicBoolean(false)

        /** The leased value. */
        val key: T get() = value

        fun release() {
            // The compare-and-set makes release act once per Lease object; a second call returns
            // before taking the lock, so one lease cannot lower the count twice.
            if (!released.compareAndSet(false, true)) return
            synchronized(cache.lock) {
                val entry = cache.owners[value]
                    ?: throw IllegalStateException("Released resource has no ownership entry")
                check(entry.leases > 0) { "Released resource has no live lease" }
                entry.leases--
                entry.releaseRequested = true
                // Example: with leases = 1 and pins = 1, release drops leases to 0 but the pin
                // keeps the entry; the later unpin sees releaseRequested and evicts.
                if (entry.leases == 0 && entry.pins == 0) {
                    cache.owners.remove(value)
                    // onEvict runs while the lock is held, so other acquire, release and unpin
                    // calls wait until it returns.
                    cache.onEvict(value)
                }
            }
        }
    }

    class Pin<T>(
        private val cache: ResourceCache<T>,
        private val value: T
    ) {
        private val unpinned = AtomicBoolean(false)

        fun unpin() {
            if (!unpinned.compareAndSet(false, true)) return
            synchronized(cache.lock) {
                val entry = cache.owners[value]
                    ?: throw IllegalStateException("Unpinned resource has no ownership entry")
                check(entry.pins > 0) { "Unpinned resource has no live pin" }
                entry.pins--
                if (entry.releaseRequested && entry.leases == 0 && entry.pins == 0) {
                    cache.owners.remove(value)
                    cache.onEvict(value)
                }
            }
        }
    }
}
