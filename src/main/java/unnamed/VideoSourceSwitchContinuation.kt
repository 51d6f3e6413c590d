/*
 * Implements a two-stage completion callback that switches a HostInputCoordinator to a new video
 * source. Stage 1 stops the current source and, when that stop completes, runs a stage 0 copy of
 * itself with the same futures, epoch and factories. Stage 0 fails resultFuture and completes
 * doneFuture if the stop failed, if the session was released, or if its sequence no longer equals
 * epoch. Otherwise, under session.lock, it records the renderer's current operationId and calls
 * futureFactory. The resulting future goes to a CameraStartHandler wrapped in ResultCallback.
 */
package unnamed

import com.yy.yycampro.video.sdk.HostInputCoordinator
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref

class VideoSourceSwitchContinuation private constructor(
    private val stage: Int,
    private val session: HostInputCoordinator,
    private val resultFuture: CompletableFuture<Any?>,
    private val doneFuture: CompletableFuture<Any?>,
    private val epoch: Long,
    private val futureFactory: kotlin.jvm.functions.Function0<CompletableFuture<Any?>>,
    private val sourceFactory: VideoSource,
) : kotlin.jvm.functions.Function2<Any?, Any?, Any?> {
    /**
     * Argument order picks the stage: the constructor taking session first creates stage 1, and
     * the one taking resultFuture first creates stage 0.
     */
    constructor(
        session: HostInputCoordinator,
        resultFuture: CompletableFuture<Any?>,
        doneFuture: CompletableFuture<Any?>,
        epoch: Long,
        futureFactory: kotlin.jvm.functions.Function0<CompletableFuture<Any?>>,
        sourceFactory: VideoSource,
    ) : this(
        1,
        session,
        resultFuture,
        doneFuture,
        epoch,
        futureFactory,
        sourceFactory
    )

    constructor(
        resultFuture: CompletableFuture<Any?>,
        doneFuture: CompletableFuture<Any?>,
        session: HostInputCoordinator,
        epoch: Long,
        futureFactory: kotlin.jvm.functions.Function0<CompletableFuture<Any?>>,
        sourceFactory: VideoSource,
    ) : this(
        0,
        session,
        resultFuture,
        doneFuture,
        epoch,
        futureFactory,
        sourceFactory
    )

    override fun invoke(arg1: Any?, arg2: Any?): Any? {
        if (stage == 0) {
            // arg2 carries the completed future's throwable; arg1 is not read.
            val throwable = arg2 as Throwable?
            if (throwable != null) {
                resultFuture.completeExceptionally(throwable)
                doneFuture.complete(Unit)
            } else {
                val operation = Ref.LongRef()
                val future = synchronized(session.lock) {
                    // A newer request bumps sequence, so epoch 5 against sequence 6 cancels this
                    // switch with CANCELLED.
                    if (session.released || session.sequence != epoch) {
                        resultFuture.completeExceptionally(
                            com.yy.yycampro.video.api.VideoSessionException(
                                com.yy.yycampro.video.api.VideoFailureReason.CANCELLED,
                                "已被更新的宿主意图替代"
                            )
                        )
                        doneFuture.complete(Unit)
                        return  Unit
                    }
                    // The operationId is read under the same lock as the factory call, so it
                    // matches the source state at the moment the new future is created.
                    operation.element = session.capabilitySession.renderer.getSourceState().value.operationId
                    // A throwing factory becomes an exceptionally completed future, so its failure
                    // reaches CameraStartHandler like any other.
                    runCatching {futureFactory.invoke()}.getOrElse {thr->
                        CompletableFuture<Any?>().apply{completeExceptionally(thr)}
                    }
                }
                future.whenComplete(
                    ResultCallback(
                        14,
                        com.yy.yycampro.video.sdk.CameraStartHandler(
                            resultFuture,
                            doneFuture,
                            sourceFactory,
                            operation,
                            epoch,
                            session,
                        )
                    )
                )
            }
        } else {
            val throwable = arg2 as Throwable?
            val future = session.stopCurrent(null)
            // The stage 0 continuation reuses the same futures and epoch, so a superseding request
            // made during the stop is still detected.
            val continuation = VideoSourceSwitchContinuation(
                resultFuture,
                doneFuture,
                session,
                epoch,
                futureFactory,
                sourceFactory
            )
            future.whenComplete(ResultCallback(13, continuation))
        }
        return  Unit
    }
}
