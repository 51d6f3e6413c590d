/*
 * Suspends the caller until the engine's asynchronous video-frame request completes, resuming it
 * through a callback registered on the returned future; being cancellable, the wait also ends when
 * the calling coroutine is cancelled.
 */
package unnamed

import com.yy.yycampro.home.impl.thunder.IThunderApi
import kotlinx.coroutines.suspendCancellableCoroutine

object ThunderFrameAwaiter {
    /**
     * 使用协程cancel功能需要通过suspendCancellableCoroutine包裹
     */
    internal suspend fun awaitThunderFrame(thunderApi: IThunderApi) =
        suspendCancellableCoroutine { continuation ->
            val completableFuture = thunderApi.curThunderVideoFrameAsync
            val resultMapper = ResultMapper(8)
            completableFuture.whenComplete(ContinuationCallback(resultMapper, continuation))
        }
}
