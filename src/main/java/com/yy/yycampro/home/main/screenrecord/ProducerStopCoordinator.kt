/*
 * Hands out the registrations that keep screen-record producers attached to the texture facade.
 * close ends them: acquire refuses from then on, every live registration's onStop is called with
 * that registration, and onClosed runs once the last one has been released (at once if none).
 */
package com.yy.yycampro.home.main.screenrecord

class ProducerStopCoordinator {
    private val lock = Any()
    private val live = LinkedHashSet<Registration>()
    private var closed = false
    private var onClosed: (() -> Unit)? = null

    inner class Registration(val onStop: (Registration) -> Unit) {
        /** Releasing twice, or a registration already dropped, does nothing. */
        fun release() {
            val closedCallback = synchronized(lock) {
                if (!live.remove(this)) return
                if (closed && live.isEmpty()) onClosed.also { onClosed = null } else null
            }
            closedCallback?.invoke()
        }
    }

    /** Returns null once closed. */
    fun acquire(onStop: (Registration) -> Unit): Registration? = synchronized(lock) {
        if (closed) null else Registration(onStop).also { live.add(it) }
    }

    fun close(onClosed: () -> Unit) {
        val toStop = synchronized(lock) {
            if (closed) return
            closed = true
            if (live.isNotEmpty()) this.onClosed = onClosed
            live.toList()
        }
        if (toStop.isEmpty()) {
            onClosed()
            return
        }
        // The stop callbacks run outside the lock, since they release their registrations.
        toStop.forEach { it.onStop(it) }
    }
}
