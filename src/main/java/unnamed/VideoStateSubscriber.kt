/*
 * Attaches frame observers to the session's renderer and changes the session's frame spec. A
 * subscription is registered as a release callback under the session lock before the sink is
 * attached, and it is released again if attaching fails. setState skips changes that would do
 * nothing and otherwise hands the change to the session's asynchronous configure, with a rollback
 * to the current spec.
 */
package unnamed

import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionException
import com.yy.yycampro.video.sdk.DefaultVideoCapabilitySession
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** 视频输出订阅/状态切换模块。 */
internal class VideoStateSubscriber(
    private val session: DefaultVideoCapabilitySession,
) : VideoStateChannel {

    val state: StateFlow<FrameSpec?> = session.sizeState.asStateFlow()

    override fun subscribe(observer: VideoStateObserver): SubscriptionFutureSupplier {
        lateinit var subscription: AsyncInvoker
        // Frames can only arrive after addFrameObserver below, and by then the lateinit
        // subscription has been assigned.
        val sink = OverwriteFrameSink<Any> { frame ->
            observer.renderer(frame, subscription)
        }
        val capabilitySession = session
        synchronized(capabilitySession.lock) {
            if (capabilitySession.released) throw IllegalStateException("VideoFramework 已释放")
            // Registering under the lock, after the released check, ties the subscription to this
            // session's release callbacks before the renderer ever sees the sink.
            subscription = AsyncInvoker { capabilitySession.renderer.removeFrameObserver(sink) }
            capabilitySession.releaseCallbacks.add(subscription)
        }
        try {
            val result = session.renderer.addFrameObserver(sink, FrameObserverOptions())
            if (result is FrameObserverResult.Failure) {
                throw VideoSessionException(VideoFailureReason.OPEN_FAILED, "输出订阅失败：$result")
            }
            return SubscriptionFutureSupplier(session, subscription)
        } catch (t: Throwable) {
            // Undoes the registration. A close error is attached to the original failure as
            // suppressed, and the original failure is rethrown.
            try {
                session.releaseInput(subscription).whenComplete { _, error ->
                    if (error != null) t.addSuppressed(error)
                }
            } catch (closeError: Throwable) {
                if (closeError !== t) t.addSuppressed(closeError)
            }
            throw t
        }
    }

    fun setState(frameSpec: FrameSpec?): CompletableFuture<*> {
        val current = session
        synchronized(current.lock) {
            if (current.released) {
                return DefaultVideoCapabilitySession.failedFuture(VideoFailureReason.RELEASED, "VideoFramework 已释放")
            }
            // While a configuration is in progress, the request is always forwarded, even if the
            // spec equals the current value.
            if (!current.isConfiguring && state.value == frameSpec) {
                return CompletableFuture.completedFuture(Unit)
            }
        }
        return current.configureAsync(
            failureReason = VideoFailureReason.REQUIRES_STOP,
            operation = { committedConfig.copy(frameSpec = frameSpec) },
            rollbackOperation = { committedConfig.copy(frameSpec = state.value) },
        )
    }
}
