/*
 * Wraps one preview binding of a DefaultVideoCapabilitySession, identified by generation, and
 * links its readiness, bound-window capture and release to the session's shared state. Readiness
 * comes from the pipeline's ready future, or from an already completed one when there is no
 * pipeline. Capture and release both re-check under session.lock that the session is not released
 * and that pendingId still equals this generation, so a replaced binding turns into a failure or a
 * no-op. Release runs one at a time through session.releaseStarted and is joined through inFlight;
 * detach is its synchronous form.
 */
package unnamed

import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.sdk.DefaultVideoCapabilitySession
import java.util.concurrent.CompletableFuture
import io.ktor.util.pipeline.Pipeline

/**
 * 单窗口预览绑定句柄。
 *
 * 释放相关的状态读写（[inFlight] / [DefaultVideoCapabilitySession.releaseFuture] /
 * [DefaultVideoCapabilitySession.pendingId] / [DefaultVideoCapabilitySession.cameraRefCount]）
 * 在 [DefaultVideoCapabilitySession.lock] 内进行，并发的释放请求会合并到同一个结果。
 */
internal class PreviewBinding(
    private val source: Pipeline?,
    private val generation: Long,
    private val session: DefaultVideoCapabilitySession,
    private val fallback: CameraApi,
) : ReleasableSession {

    /** 在持有 [session.lock] 时读写，用于合并并发的释放请求 */
    private var inFlight: CompletableFuture<Any>? = null

    private val readyFuture: CompletableFuture<Any?> =
        source?.getReady() ?: CompletableFuture.completedFuture(Unit)

    override fun getReady(): CompletableFuture<Unit> {
        val src = source
        val baseFuture = readyFuture
        if (src == null) {
            // Without a pipeline the base future is already complete, so thenApply maps it on the
            // calling thread; with a pipeline the mapping runs on the default async executor.
            return baseFuture.thenApply { Unit }
        }
        return baseFuture.thenApplyAsync { Unit }
    }

    override fun detach(): CameraResult<Unit> {
        val future = releaseAsync()
        var failure: CameraResult.Failure? = null
        // 仅当释放已同步完成时取其失败结果，否则视为成功
        if (future.isDone) {
            // On a completed future whenComplete runs the callback before returning, so failure is
            // set before the line below reads it.
            future.whenComplete { _, error ->
                if (error != null) {
                    failure = session.toFailureResult(error)
                }
            }
        }
        return failure ?: CameraResult.Success(Unit)
    }

    override fun captureBoundWindowUnsupported(): CompletableFuture<CaptureResult> {
        val out = CompletableFuture<CaptureResult>()
        val stillBound = synchronized(session.lock) {
            !session.released && session.pendingId == generation
        }
        if (!stillBound) {
            return DefaultVideoCapabilitySession.failedFuture<CaptureResult>(VideoFailureReason.CANCELLED, "预览绑定已被替换、解绑或释放")
        }
        val pipeline = source ?: return DefaultVideoCapabilitySession.failedFuture<CaptureResult>(VideoFailureReason.UNSUPPORTED, "兼容后端未提供异步绑定截图")
        // The state is checked again once ready, because the binding can be replaced or the
        // session released while waiting.
        readyFuture.whenCompleteAsync { _, error ->
            if (error != null) {
                out.completeExceptionally(error)
                return@whenCompleteAsync
            }
            val targetUuid = synchronized(session.lock) {
                if (session.released || session.pendingId != generation) {
                    out.complete(
                        CaptureResult.Failure(
                            CameraError(CameraErrorCode.SESSION_RELEASED),
                        ),
                    )
                    return@whenCompleteAsync
                }
                // The pipeline's current bound window must equal this generation; a null or
                // different value is reported as SESSION_RELEASED.
                val uuid = (pipeline as BoundWindowPipeline).currentBoundWindow()
                if (uuid == null || uuid != generation) {
                    out.complete(
                        CaptureResult.Failure(
                            CameraError(CameraErrorCode.SESSION_RELEASED),
                        ),
                    )
                    return@whenCompleteAsync
                }
                uuid
            }
            // The capture starts outside the lock; a thrown error becomes INTERNAL with its
            // message, and a null result also becomes INTERNAL.
            pipeline.capturePhoto(targetUuid).whenCompleteAsync { result, captureError ->
                if (captureError != null) {
                    out.complete(
                        CaptureResult.Failure(
                            CameraError(CameraErrorCode.INTERNAL, captureError.message ?: "截图失败"),
                        ),
                    )
                } else {
                    out.complete(result ?: CaptureResult.Failure(CameraError(CameraErrorCode.INTERNAL, "截图异常")))
                }
            }
        }
        return out
    }

    override fun releaseAsync(): CompletableFuture<Unit> {
        val s = session
        val p = source
        val cam = fallback
        val gen = generation
        // Only one release runs at a time per session; a caller that loses the flag joins this
        // binding's unfailed inFlight, else the session's releaseFuture, else fails with BUSY.
        if (!s.releaseStarted.compareAndSet(false, true)) {
            return synchronized(s.lock) {
                inFlight?.takeIf { !it.isCompletedExceptionally }?.thenApplyAsync { Unit }
                    ?: s.releaseFuture?.thenApplyAsync { Unit }
                    ?: DefaultVideoCapabilitySession.failedFuture(VideoFailureReason.BUSY, "另一窗口提交尚未返回")
            }
        }
        return try {
            synchronized(s.lock) {
                // A pending or succeeded inFlight is reused so repeated calls share one result; a
                // failed one lets the release run again.
                inFlight?.takeIf { !it.isCompletedExceptionally }?.let { f ->
                    return f.thenApplyAsync { Unit }
                }
                if (s.released) {
                    return checkNotNull(s.releaseFuture).thenApplyAsync { Unit }
                }
                // With no pipeline, nothing is stopped unless this binding is the session's
                // pendingConfig.
                if (p == null && s.pendingConfig !== this) {
                    return CompletableFuture.completedFuture(Unit)
                }
                // The camera reference taken here is always dropped by releaseCameraRef in the
                // finally below, whether stopping succeeds or throws.
                s.cameraRefCount++
                inFlight = CompletableFuture()
            }
            val dropCompletion = inFlight!!
            try {
                val stopIntermediate: CompletableFuture<*> = if (p != null) {
                    try {
                        // A synchronous throw is turned into a failed future so it takes the same
                        // completion path.
                        p.stop()
                    } catch (t: Throwable) {
                        CompletableFuture<Unit>().apply { completeExceptionally(t) }
                    }
                } else {
                    PreviewResultConverter.toPreviewFuture(cam.setPreviewView(null))
                }
                synchronized(s.lock) {
                    // pendingId is cleared only while it still belongs to this generation, leaving
                    // a newer binding's id intact.
                    if (s.pendingId == gen) s.pendingId = null
                }
                stopIntermediate.whenComplete { _, stopErr ->
                    if (stopErr != null) {
                        dropCompletion.completeExceptionally(stopErr)
                    } else {
                        dropCompletion.complete(Unit)
                    }
                }
            } catch (t: Throwable) {
                dropCompletion.completeExceptionally(t)
            } finally {
                s.releaseCameraRef()
            }
            dropCompletion.thenApplyAsync { Unit }
        } finally {
            // The flag is cleared as soon as this call returns, even while dropCompletion is
            // pending; later callers then reach that result through inFlight.
            s.releaseStarted.set(false)
        }
    }

}
