/*
 * Last step of a screen capture stop, run once the last capture start has settled. When the
 * cleanup tasks, the process-track stop and the source clear have all settled, it closes the video
 * source, then has the session's host finish (the entry's finishHost, recorded as hostAttempt and
 * marked hostFinished once it succeeds), and then, on the main thread, gives back the projection
 * and the wake lock, sets the record service's state to STATE_RECORD_END and ends the service, whose onDestroy finishes the session (or finishes it here
 * if the service is already gone). A failed cleanup or host finish leaves the session in place,
 * so a later stop can retry it.
 */
package com.yy.yycampro.home.main.screenrecord

import com.yy.yycampro.baselib.api.home.screenrecord.IScreenRecordService
import java.util.concurrent.CompletableFuture
import tv.athena.klog.api.KLog
import unnamed.AxisCenter
import unnamed.ScreenCaptureSessionManager

class StopCompletion(
    private val service: ScreenCaptureService,
    private val sessionId: Long,
    private val cleanupFinished: CompletableFuture<*>,
    private val processTracksStopped: CompletableFuture<*>,
    private val sourceCleared: CompletableFuture<*>,
    val kind: Int,
) : (Any?, Throwable?) -> Unit {
    override fun invoke(value: Any?, error: Throwable?) {
        CompletableFuture.allOf(cleanupFinished, processTracksStopped, sourceCleared).whenComplete { _, failure ->
            if (failure != null) {
                KLog.e(service.TAG, "录屏清理未完成 id=$sessionId", failure)
                return@whenComplete
            }
            service.closeVideoSource(sessionId).whenComplete { _, closeError ->
                if (closeError != null) KLog.e(service.TAG, "录屏视频源关闭失败 id=$sessionId", closeError)
                finishHost().whenComplete { _, hostError ->
                    service.mainHandler.post { finish(hostError) }
                }
            }
        }
    }

    /** Starts the host finish once per session and reuses the attempt on a later stop. */
    private fun finishHost(): CompletableFuture<*> {
        val holder = ScreenCaptureSessionManager.holder
        val entry = synchronized(holder.lock) { holder.session?.takeIf { it.ticket.id == sessionId } }
            ?: return CompletableFuture.completedFuture(Unit)
        val attempt = synchronized(holder.lock) { entry.hostAttempt }
            ?: entry.finishHost().also { started -> synchronized(holder.lock) { entry.hostAttempt = started } }
        return attempt.whenComplete { _, hostError ->
            synchronized(holder.lock) {
                if (hostError == null) entry.hostFinished = true else entry.hostAttempt = null
            }
        }
    }

    private fun finish(hostError: Throwable?) {
        service.mediaProjection?.let { projection ->
            service.projectionCallback?.let { projection.unregisterCallback(it) }
            projection.stop()
        }
        service.mediaProjection = null
        service.projectionCallback = null
        service.wakeLock?.takeIf { it.isHeld }?.release()
        service.wakeLock = null
        if (hostError != null) {
            KLog.e(service.TAG, "录屏宿主恢复失败 id=$sessionId", hostError)
            return
        }
        // The capture has really ended: the record page (its stop) and the float window read it.
        AxisCenter.ServiceLookup.getService(IScreenRecordService::class.java)
            ?.setScreenRecordState(IScreenRecordService.STATE_RECORD_END)
        if (service.destroyed) {
            ScreenCaptureSessionManager.holder.finishSession(sessionId)
        } else {
            service.ownsSession = true
            service.stopSelf()
        }
        KLog.i(service.TAG, "录屏真实退出 id=$sessionId")
    }
}
