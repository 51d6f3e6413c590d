/*
 * Tracks at most one screen-recording session, with all state read and written under one lock.
 * startSession issues a Ticket with a fresh id. Callers then pass that id to check ownership,
 * readiness or stop state, and to register stop listeners. requestStop flags the session and
 * returns a future that completes only when finishSession removes the entry, and a new session can
 * start only after that removal.
 */
package com.yy.yycampro.home.main.screenrecord

import java.util.concurrent.CompletableFuture

class ScreenRecordSessionHolder {
    val lock = Any()
    /**
     * Pre-incremented in startSession, so the first ticket id is 1, the next is 2, and ids are
     * never reused within one holder.
     */
    private var ticketCounter = 0L
    var session: Entry? = null
        private set

    val currentTicket: Ticket?
        get() = synchronized(lock) { session?.ticket }

    fun isOwner(ticketId: Long): Boolean = synchronized(lock) {
        session?.ticket?.id == ticketId
    }

    fun startSession(finishHost: () -> CompletableFuture<*>): Ticket {
        return synchronized(lock) {
            // Starting again before finishSession has cleared the previous entry throws
            // IllegalStateException.
            check(session == null) { "上一录屏会话尚未真实退出" }
            val ticket = Ticket(
                id = ++ticketCounter,
                completion = CompletableFuture()
            )
            session = Entry(
                ticket = ticket,
                finishHost = finishHost
            )
            ticket
        }
    }

    fun isReady(ticketId: Long): Boolean = synchronized(lock) {
        // Returns false for a stale ticket id, and false once a stop has been requested, even if
        // ready was set.
        session?.takeIf { it.ticket.id == ticketId }?.ready == true && session?.stopRequested != true
    }

    /**
     * A null id stops whichever session exists. With no matching session, the returned future is
     * already complete.
     */
    fun requestStop(ticketId: Long?): CompletableFuture<Unit> {
        val ses = synchronized(lock) {
            session?.takeIf { ticketId == null || it.ticket.id == ticketId }?.also { e ->
                e.stopRequested = true
                e.ready = false
            }
        } ?: return CompletableFuture.completedFuture(Unit)

        // The stop callback runs outside the lock and after the flags are set, so readiness checks
        // made from it already see the session as not ready.
        ses.stop?.invoke()
        return ses.ticket.mapResult()
    }

    fun finishSession(ticketId: Long) {
        val finished = synchronized(lock) {
            val entry = session?.takeIf { it.ticket.id == ticketId } ?: return@synchronized null

            check(entry.outputs.isEmpty()) { "录屏发布owner尚未真实退出" }
            check(entry.hostAttempt == null || entry.hostFinished) {
                "录屏宿主MIC真实恢复尚未完成"
            }

            session = null
            entry
        } ?: return

        // Completed after the lock is released, so code chained on the future never runs while
        // holding it.
        finished.ticket.completion.complete(Unit)
    }

    class PendingCallback(
        val stopAction: Function0<Unit>
    ) {
        var completion: CompletableFuture<Unit>? = null
    }

    fun addStopListener(ticketId: Long, onStopNext: Function0<Unit>): SessionStopHandle {
        return synchronized(lock) {
            val entry = session?.takeIf {
                // Listeners are accepted only while the session is ready and no stop has been
                // requested. Otherwise this throws.
                it.ticket.id == ticketId && it.ready && !it.stopRequested
            } ?: throw IllegalStateException("录屏会话未READY/已停止/身份过期")
            val callback = PendingCallback(
                stopAction = onStopNext
            )
            entry.outputs += callback
            SessionStopHandle(this, callback, ticketId)
        }
    }

    fun isStopRequested(ticketId: Long): Boolean =
        synchronized(lock) {
            session
                ?.takeIf { it.ticket.id == ticketId }
                ?.stopRequested == true
        }

    /** Closing it takes the exit listener off the session again. */
    class SessionStopHandle(
        private val holder: ScreenRecordSessionHolder,
        private val callback: PendingCallback,
        private val ticketId: Long
    ) : AutoCloseable {
        override fun close() {
            synchronized(holder.lock) {
                holder.session?.takeIf { it.ticket.id == ticketId }?.outputs?.remove(callback)
            }
        }
    }

    data class Entry(
        val ticket: Ticket,
        val finishHost: () -> CompletableFuture<*>,
        var stopRequested: Boolean = false,
        var stop: (() -> Unit)? = null,
        var ready: Boolean = false,
        var hostFinished: Boolean = false,
        var hostAttempt: CompletableFuture<*>? = null,
        val outputs: MutableSet<PendingCallback> = LinkedHashSet()
    )
    data class Ticket(
        val id: Long,
        val completion: CompletableFuture<Unit>
    ) {
        fun mapResult(): CompletableFuture<Unit> {
            return completion.thenApply {
                Unit
            }
        }
    }
}
