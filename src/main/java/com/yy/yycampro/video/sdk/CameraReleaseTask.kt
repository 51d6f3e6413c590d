/*
 * Provides two completion callbacks for a camera-backed capability session. CameraReleaseTask
 * keeps the failure of a finished wait and unregisters every detached handler from the camera. It
 * then starts the camera's asynchronous release and hands that outcome and the earlier failure to
 * ChainedCompletion. CameraStartConfigTask claims the input and selects a lens, and while the
 * input is still active and not cancelled it stores the config, marks the input ready and enables
 * auto exposure. Any failure completes both futures exceptionally, notifies the active handlers
 * and stops the input.
 */
package com.yy.yycampro.video.sdk

import com.yy.yycampro.camera.api.CameraErrorReason
import com.yy.yycampro.camera.log.CameraLog
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import kotlin.jvm.internal.Ref
import tv.athena.klog.api.KLog
import unnamed.AsyncReleasable
import unnamed.CameraApi
import unnamed.CameraCaptureConfig
import unnamed.CameraError
import unnamed.CameraResult.Failure as CameraFailure
import unnamed.CameraResult.Success as CameraSuccess
import unnamed.ChainedCompletion
import unnamed.CommonHelpers
import unnamed.VideoSource

class CameraReleaseTask(
    private val session: DefaultVideoCapabilitySession,
    private val cameraRef: Ref.ObjectRef<*>,
    private val future: CompletableFuture<*>,
    private val extra: CompletableFuture<*>,
    private val request: Ref.ObjectRef<*>
) : (Any?, Any?) -> Unit {
    override fun invoke(o: Any?, o1: Any?) {
        // 取出等待结果的失败原因，并解开 CompletionException。
        val releaseError = runCatching {
            future.join()
            // A normal completion yields null, so only a failure is carried forward as
            // releaseError.
            null
        }.getOrElse { error ->
            if (error is CompletionException && error.cause != null) error.cause!! else error
        }

        // The handler lists are copied under the lock, so the removal calls below run outside it.
        val detachedHandlers = synchronized(session.lock) {
            session.detachedHandlers.values.flatMap { it.toList() }
        }
        // 先注销旧事件桥，再交给 Camera 异步释放。
        cameraRef.element?.let { camera ->
            detachedHandlers.forEach { handler ->
                runCatching {
                    // A failing removal is only logged and the loop moves on to the next handler;
                    // the logging call is wrapped too, so it cannot throw out of the loop.
                    session.removeHandler(camera as CameraApi, handler)
                }.onFailure { error ->
                    runCatching {
                        KLog.w(
                            CameraLog.Category.API.tag,
                            CameraLog.d(
                                "VideoFrameworkSession",
                                "根退出时旧事件桥注销失败，等待 Camera 真实释放接管：${error.stackTraceToString()}",
                            ),
                        )
                    }
                }
            }
        }

        // A camera without AsyncReleasable gives an already-failed future, a throwing releaseAsync
        // becomes a failed future, and a missing camera gives a completed one, so a future is
        // always chained.
        @Suppress("UNCHECKED_CAST")
        val releaseFuture = (
            cameraRef.element?.let { camera ->
                when (camera) {
                    is AsyncReleasable -> runCatching { camera.releaseAsync() }
                        .getOrElse { error -> CommonHelpers.failedFuture(error) }

                    else -> CompletableFuture<Unit>().apply {
                        completeExceptionally(UnsupportedOperationException("Camera 未提供真实异步释放协议"))
                    }
                }
            } ?: CompletableFuture.completedFuture(Unit)
            ) as CompletableFuture<Any?>

        // Both the release outcome and the earlier releaseError reach ChainedCompletion, together
        // with extra, request and the camera reference.
        releaseFuture.whenComplete(ChainedCompletion(extra, session, request, releaseError, cameraRef))
    }
}

class CameraStartConfigTask(
    private val session: DefaultVideoCapabilitySession,
    private val cameraRef: Ref.ObjectRef<DefaultVideoCapabilitySession.ActiveInput>,
    private val request: VideoSource.Camera2Source?,
    private val extra: CameraCaptureConfig,
    private val future: CompletableFuture<Unit>
) : (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, error: Any?) {
        // The error from the preceding stage is kept, and lens selection runs only when there is
        // none and acquireInput succeeds.
        var lifecycleError = error as Throwable?
        if (lifecycleError == null && session.acquireInput(cameraRef.element)) {
            val input = cameraRef.element
            try {
                // A Camera2Source request picks the lens by its cameraId; without one, the
                // config's isFrontCamera flag decides.
                val cameraResult = if (request != null) {
                    input.camera.selectCameraById(request.cameraId)
                } else {
                    input.camera.selectCamera(extra.isFrontCamera)
                }
                // Throwing here lets the catch below record the failed selection as
                // lifecycleError.
                if (cameraResult is CameraFailure) {
                    throw VideoSessionException(
                        VideoFailureReason.OPEN_FAILED,
                        "指定镜头启动失败：${cameraResult}",
                    )
                }

                // 只有输入仍是当前运行实例，才记录配置并标记就绪。
                val currentReady = synchronized(session.lock) {
                    if (!session.released &&
                        session.activeInput === cameraRef.element &&
                        !cameraRef.element.cancelled
                    ) {
                        session.config = extra
                        cameraRef.element.ready = true
                        true
                    } else {
                        false
                    }
                }
                // Auto exposure is set only on an input just marked ready; a superseded input
                // gives null, leaves lifecycleError unset and so still completes the future
                // normally.
                val exposureResult =
                    if (currentReady) {
                        cameraRef.element.camera.setAutoExposureEnabled(true)
                    } else {
                        null
                    }
                when (exposureResult) {
                    is CameraSuccess -> Unit

                    is CameraFailure -> {
                        lifecycleError = VideoSessionException(
                            VideoFailureReason.OPEN_FAILED,
                            "Camera 启动失败：$exposureResult",
                        )
                    }

                    null -> Unit
                }
            } catch (error: Throwable) {
                lifecycleError = error
            }
            // Reached after both success and a caught failure, and pairs with the acquireInput
            // call above.
            session.releaseInputRef(cameraRef.element)
        }
        synchronized(session.lock) {
            // The field is cleared only if it still holds this future, so a newer start's future
            // is kept.
            if (session.configFuture === future) session.configFuture = null
        }
        if (lifecycleError == null) future.complete(Unit)
        else future.completeExceptionally(lifecycleError!!)
        if (lifecycleError != null) {
            // readyFuture fails with the same error, so waiters on the input see the failure as
            // well.
            cameraRef.element.readyFuture.completeExceptionally(lifecycleError!!)
            // Handlers are told only while this input is still active and not cancelled; a
            // replaced input is stopped without notifying them.
            val transactionalHandlers =
                synchronized(session.lock) {
                    if (!session.released &&
                        session.activeInput === cameraRef.element &&
                        !cameraRef.element.cancelled
                    ) {
                        session.activeHandlers.values.toList()
                    } else {
                        emptyList()
                    }
                }
            val cameraError = CameraError(
                CameraErrorReason.UNKNOWN,
                "Camera 启动配置失败：${lifecycleError!!.message}",
                true
            )
            // Each handler call is wrapped, so one that throws skips neither the remaining
            // handlers nor stopInput.
            transactionalHandlers.forEach { handler ->
                handler.runCatching {
                    onAttach(cameraError)
                }
            }
            session.stopInput(cameraRef.element)
        }
    }
}
