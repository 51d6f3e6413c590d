/*
 * Adapts a session ticket to ScreenCaptureRun. Stop, readiness and exit-listener calls go through
 * the shared session holder under the ticket's id, while waiting for exit uses the ticket's
 * mapResult future.
 */
package com.yy.yycampro.home.impl.screenrecord

import com.yy.yycampro.baselib.api.home.screenrecord.ScreenCaptureRun
import com.yy.yycampro.home.main.screenrecord.ScreenRecordSessionHolder

import java.util.concurrent.CompletableFuture

import unnamed.ScreenCaptureSessionManager

internal class ScreenCaptureRunHandle(
    private val ticket: ScreenRecordSessionHolder.Ticket
) : ScreenCaptureRun {
    private val sessionId: Long = ticket.id

    override fun getId(): Long = sessionId

    override fun awaitExit(): CompletableFuture<Unit> = ticket.mapResult()

    override fun stopAsync(): CompletableFuture<Unit> {
        // Asks the holder to stop only this session, then returns mapResult in the same way
        // awaitExit does.
        ScreenCaptureSessionManager.sessionHolder.requestStop(sessionId)
        return ticket.mapResult()
    }

    override fun getReady(): Boolean = ScreenCaptureSessionManager.sessionHolder.isReady(sessionId)

    override fun registerExitAction(function: () -> Unit): AutoCloseable {
        return ScreenCaptureSessionManager.sessionHolder.addStopListener(sessionId, function)
    }
}
