/*
 * Handles the end of a camera open for the host input coordinator. On failure it fails openFuture
 * but still completes readyFuture, so waiters on readiness are released. On success, under the lock,
 * it treats the open as stale if the coordinator was released or its sequence no longer equals this
 * token, and otherwise stores an ActiveSession as active.
 */
package com.yy.yycampro.video.sdk

import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref
import unnamed.CameraOpenHandle
import unnamed.VideoSource

class CameraStartHandler(
    private val openFuture: CompletableFuture<CameraOpenHandle>,
    private val readyFuture: CompletableFuture<Unit>,
    private val request: VideoSource,
    private val attempt: Ref.LongRef,
    private val token: Long,
    private val coordinator: HostInputCoordinator
) : (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {
        val handle = p1 as CameraOpenHandle?
        val failure = p2 as Throwable?
        if (failure != null) {
            openFuture.completeExceptionally(failure)
            readyFuture.complete(Unit)
            return
        }
        val camera = checkNotNull(handle)
        val session =
            HostInputCoordinator.ActiveSession(camera, request, attempt.element, token)
        // 打开和取消重叠时，旧 token 只能释放句柄，不能发布为当前输入。
        val stale = synchronized(coordinator.lock) {
            (coordinator.released || coordinator.sequence != token).also { if (!it) coordinator.active = session }
        }
        // A stale open is stopped, and openFuture fails with the stop error or else a
        // cancellation; readyFuture completes either way.
        if (stale) coordinator
            .stopSession(camera)
            .whenComplete { _, stopError ->
                stopError?.let { openFuture.completeExceptionally(it) }
                    ?: openFuture.completeExceptionally(CancellationException("当前宿主输入已过期"))
                readyFuture.complete(Unit)
            }
        else {
            camera.ready.whenComplete(SourceReadyHandler(coordinator, session))
            openFuture.complete(camera)
            readyFuture.complete(Unit)
            // Hands the renderer's current sourceState value to the coordinator at once instead of
            // waiting for the next emission.
            coordinator.onSourceState(coordinator.capabilitySession.getRenderer().sourceState.value)
        }
    }
}
