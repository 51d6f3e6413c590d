/*
 * Suspends the caller until the engine's asynchronous video-frame request completes, resuming it
 * through a callback registered on the returned future; being cancellable, the wait also ends when
 * the calling coroutine is cancelled.
 */
package unnamed

import com.yy.yycampro.home.impl.thunder.IThunderApi
import android.graphics.Bitmap
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

object ThunderFrameAwaiter {
    /**
     * 使用协程cancel功能需要通过suspendCancellableCoroutine包裹
     */
    suspend fun awaitFrame(thunderApi: IThunderApi): Bitmap? =
        suspendCancellableCoroutine { continuation ->
            val completableFuture = thunderApi.curThunderVideoFrameAsync
            // A frame that arrives after the caller was cancelled is recycled, since nobody takes it.
            completableFuture.whenComplete { frame, error ->
                if (error != null) continuation.resumeWithException(error)
                else continuation.resume(frame) { frame?.recycle() }
            }
        }
}
