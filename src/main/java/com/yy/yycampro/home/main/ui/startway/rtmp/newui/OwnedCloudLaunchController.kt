/*
 * Decides how a cloud session creation attempt ends and how its stop is handled. startCloudSession
 * turns the result of create into a session or an error, completes the handle's readyFuture and
 * then its doneFuture, and calls stopSession on any failure. awaitStopSession runs the handle's
 * onFinished task and waits for it. It then relaunches only if activeSessionCount() still equals
 * the session id. In every case it releases the handle and completes attempt.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import com.yy.yycampro.baselib.api.home.screenrecord.ScreenCaptureRun
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import unnamed.CreatedCloudSession

class OwnedCloudLaunchController(
    private val activeSessionCount: () -> Long,
    private val launchAction: () -> Unit,
    private val delayer: (Throwable) -> Unit,
    private val lock: Any,
) {
    private suspend fun startCloudSession(
        handle: CloudSession,
        run: ScreenCaptureRun?,
        create: suspend () -> Result<CreatedCloudSession>,
    ) {
        // A null run counts as ready here. If the handle is stopped or the run is not ready,
        // create is never called and readyFuture gets null.
        if (handle.stopped || run?.ready == false) {
            handle.readyFuture.complete(null)
            handle.doneFuture.completeExceptionally(CancellationException("录屏停止已封闭云创建"))
            stopSession(handle)
            return
        }
        // Whether create throws or returns a failure, the error ends up in err.
        val creation = runCatching { create() }.getOrElse { Result.failure(it) }
        var session = creation.getOrNull()
        var err = creation.exceptionOrNull()
        // With no session, a positive activeSessionCount() becomes a placeholder session, so a
        // count of 7 gives id 7 and a blank url. A count of 0 leaves session null.
        if (session == null) {
            val maybeOwnerId = activeSessionCount().takeIf { it > 0 }
            session = maybeOwnerId?.let {
                CreatedCloudSession(
                    id = it,
                    url = "",
                    cause = err ?: IllegalStateException("云创建结果缺失")
                )
            }
        }
        handle.lifetime = session
        // readyFuture is completed before validation, so its waiters get the session, placeholder
        // included, even when doneFuture fails.
        handle.readyFuture.complete(session)
        if (err == null) {
            err = session?.cause
            if (err == null) {
                // The checks run in order. An id of 5 with a url, while the count is 6, fails the
                // owner check.
                err = if (session == null || session.id <= 0 || session.url.isBlank()) {
                    IllegalStateException("云创建未返回有效session/地址")
                } else if (activeSessionCount() != session.id) {
                    IllegalStateException("云创建返回ID与实际owner不符")
                } else if (handle.stopped || run?.ready == false) {
                    CancellationException("云创建完成时原录屏已停止")
                } else {
                    null
                }
            }
        }
        if (err == null) {
            // A null session always produced an error above, so this check holds.
            handle.doneFuture.complete(checkNotNull(session))
            return
        }
        handle.doneFuture.completeExceptionally(err)
        stopSession(handle)
    }

    private suspend fun awaitStopSession(
        session: CreatedCloudSession?,
        handle: CloudSession,
        attempt: CompletableFuture<Unit>,
    ) {
        try {
            try {
                // onFinished is read under lock but invoked outside it. Any completion of the
                // returned future, even an exceptional one, resumes the wait.
                val stopTask = synchronized(lock) { handle.onFinished }?.invoke()
                if (stopTask != null) {
                    suspendCancellableCoroutine<Unit> { cont ->
                        stopTask.whenComplete { _, _ -> cont.resume(Unit) }
                    }
                }
            } catch (stopErr: Throwable) {
                if (stopErr is CancellationException) throw stopErr
                delayer(stopErr)
            }
            // Returning here still runs the finally block.
            val sessionId = session?.id ?: return
            if (activeSessionCount() != sessionId) return
            launchAction()
        } catch (err: Throwable) {
            delayer(err)
        } finally {
            // This always runs, even on error or cancellation, so callers waiting on attempt are
            // always released.
            releaseSession(handle)
            attempt.complete(Unit)
        }
    }
}
