/*
 * Stops the camera of one input run, then settles the future held in futureRef. A camera that is
 * not a VideoCaptureSource, or a stop call that throws, yields a failed future. On success the
 * session's active input is cleared if it still belongs to this run. On failure the run's
 * stopFuture is cleared if it is still that same future. Both updates happen under session.lock.
 */
package unnamed

import com.yy.yycampro.video.sdk.DefaultVideoCapabilitySession
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref

class CaptureStopCallback(
    val sessionState: DefaultVideoCapabilitySession.InputRun,
    val session: DefaultVideoCapabilitySession,
    val futureRef: Ref.ObjectRef<CompletableFuture<Unit>?>
) : (Void?, Throwable?) -> Unit {
    /**
     * The incoming error argument is never read.
     */
    override fun invoke(ignored: Void?, error: Throwable?) {
        val future = runCatching {
            val cam = sessionState.camera as? VideoCaptureSource
            cam?.stopCaptureAsync() ?: CompletableFuture<Unit>().apply {
                completeExceptionally(
                    UnsupportedOperationException("Camera 未提供异步停止协议")
                )
            }
        }.getOrElse { CompletableFuture.failedFuture(it) }
        future.whenComplete { _, throwable ->
            if (throwable == null) {
                synchronized(session.lock) {
                    if (session.activeInput?.runId == sessionState.runId) {
                        session.activeInput = null
                    }
                }
            } else {
                synchronized(session.lock) {
                    if (sessionState.stopFuture === futureRef.element) {
                        sessionState.stopFuture = null
                    }
                }
            }
            // futureRef.element must already be set when the stop completes, or the !! throws.
            val targetFuture = futureRef.element!!
            if (throwable == null) {
                targetFuture.complete(Unit)
            } else {
                targetFuture.completeExceptionally(throwable)
            }
        }
    }
}
