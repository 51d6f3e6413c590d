/*
 * Forwards camera texture frames to a sink as VideoTextureFrame objects while sharing a
 * subscription object with whoever ends delivery. Under the subscription's lock, each delivery
 * raises activeCount and lowers it when done. Once started is true, new frames are skipped. The
 * last delivery to finish after completion or failure completes the pending future, normally or
 * with the recorded failure.
 */
package unnamed

import com.yy.yycampro.video.api.VideoOutputKind
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref

class FrameSubscriber(
    private val subscriptionRef: Ref.ObjectRef<AsyncInvoker?>,
    private val sink: FrameSink
) : FrameListener {
    override fun accept(frame: CameraTextureFrame) {
        // The reference must be filled before the first frame arrives. An empty one fails like an
        // unset lateinit property.
        val subscription = subscriptionRef.element
            ?: throw UninitializedPropertyAccessException("lateinit property subscription has not been initialized")
        synchronized(subscription.lock) {
            if (subscription.started) {
                return
            }
            // Counted under the lock so a concurrent shutdown sees this delivery as in flight.
            subscription.activeCount += 1
        }

        var releaseFuture: CompletableFuture<Unit>? = null
        var releaseError: Throwable? = null
        try {
            // The sink is called outside the lock, so a slow sink holds no lock. The timestamp
            // prefers outputTimeNs when positive and falls back to timestampNs otherwise, e.g.
            // when it is 0. A missing sourceIdentity or an unknown outputKind name throws before
            // the sink is reached.
            sink.accept(
                VideoTextureFrame(
                    identity = requireNotNull(frame.sourceIdentity) {
                        "能力式输出需要公共管线的完整源帧身份"
                    },
                    textureId = frame.textureId,
                    textureTarget = frame.textureTarget,
                    width = frame.width,
                    height = frame.height,
                    frameIndex = frame.outputSequence,
                    timestampNs = if (frame.outputTimeNs > 0L) frame.outputTimeNs else frame.timestampNs,
                    pipelineGeneration = frame.pipelineGeneration,
                    outputKind = VideoOutputKind.valueOf(frame.outputKind.name),
                    processed = frame.processed,
                    rotation = frame.rotation
                )
            )
        } finally {
            // Runs even when building the frame or the sink throws, so activeCount never stays
            // raised.
            synchronized(subscription.lock) {
                subscription.activeCount -= 1
                if (
                    subscription.started &&
                    (subscription.completed || subscription.failure != null) &&
                    subscription.activeCount == 0
                ) {
                    // Captured inside the lock but completed outside it, so callbacks on the
                    // future never run while the lock is held.
                    releaseFuture = subscription.pendingFuture
                    releaseError = subscription.failure
                }
            }
            releaseFuture?.let { future ->
                if (releaseError == null) {
                    future.complete(Unit)
                } else {
                    future.completeExceptionally(releaseError)
                }
            }
        }
    }
}
