/*
 * One callback type serves three completion behaviours chosen by mode, each writing its outcome
 * through a shared Ref holder that the caller reads afterwards. Mode 0 settles a CompletableFuture
 * held in the ref. Mode 1 replaces the ref's content with a camera failure only when an error
 * arrived. Any other mode merges the new error with whatever failure the ref already holds.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraFailureReason
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionException
import com.yy.yycampro.video.pipeline.DefaultVideoSession
import com.yy.yycampro.video.sdk.DefaultVideoCapabilitySession
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import kotlin.jvm.internal.Ref

class VideoSessionCompletion(
    private val resultRef: Ref.ObjectRef<Any?>,
    @Suppress("UNUSED_PARAMETER") owner: Any?,
    private val mode: Int
) : Function2<Unit, Throwable?, Unit> {

    /**
     * Defaults to mode 0, so the ref must already hold a CompletableFuture before invoke runs.
     */
    constructor(resultRef: Ref.ObjectRef<Any?>) : this(resultRef, null, 0)

    override fun invoke(p1: Unit, throwable: Throwable?) {
        when (mode) {
            0 -> {
                if (throwable == null) {
                    // The ref's element must be a CompletableFuture here, or the cast throws
                    // ClassCastException.
                    val future = resultRef.element as CompletableFuture<Unit>
                    future.complete(Unit)
                } else {
                    val successFuture = resultRef.element as CompletableFuture<Unit>
                    successFuture.completeExceptionally(throwable)
                }
            }
            1 -> {
                // On success nothing is written, so the ref keeps whatever value it had before.
                if (throwable != null) {
                    // 解包 CompletionException，取其原因
                    var error: Throwable = throwable
                    if (error is CompletionException) {
                        error = error.cause ?: error
                    }
                    // A busy session maps to BUSY; every other error, including one that is not a
                    // VideoSessionException, maps to BACKEND_ERROR.
                    val reason = if ((error as? VideoSessionException)?.reason == VideoFailureReason.BUSY) {
                        CameraFailureReason.BUSY
                    } else {
                        CameraFailureReason.BACKEND_ERROR
                    }
                    resultRef.element = DefaultVideoCapabilitySession.createFailure(reason, error.message ?: "预览解绑失败")
                }
            }
            else -> resultRef.element = DefaultVideoSession.combineFailures(resultRef.element as Throwable?, throwable)
        }
    }
}
