/*
 * Holds per-session state for an image video source: readiness, source info, frame cache, source
 * id, renderer, and pending timeout or load futures. Fields read across threads are volatile.
 * release tears the session down by cancelling the timeout, marking and emptying the frame cache
 * under the cache's own lock, and dropping references.
 */
package unnamed

import com.yy.yycampro.video.pipeline.SessionEventRelay
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ScheduledFuture

class ImageSourceSession {
    @Volatile
    var ready: Boolean = false
    @Volatile
    var frameSource: VideoSourceInfo? = null
    @Volatile
    var frameCache: FrameCache? = null
    @Volatile
    var sourceId: String? = null
    @Volatile
    var renderState: VideoRenderer? = null
    var timeoutTask: ScheduledFuture<*>? = null
    var loadFuture: CompletableFuture<*>? = null
    var pendingFuture: CompletableFuture<*>? = null

    fun loadAsync(function: () -> Any?): CompletableFuture<*> {
        val future = CompletableFuture<Any?>()
        RenderTask(future, 16, function, this)
        throw NullPointerException()
    }

    fun ensureReady(sessionId: Long, renderState: VideoRenderer, sourceId: SessionEventRelay, sourceInfo: VideoSourceInfo, frameCache: FrameCache, timeoutMs: Long) {
        if (!ready) {
            throw NullPointerException()
        }
    }

    /**
     * 释放图片资源并取消超时任务。
     */
    fun release() {
        // cancel(false) lets a timeout task that is already running finish instead of interrupting
        // it.
        timeoutTask?.cancel(false)
        timeoutTask = null
        renderState = null
        val cache = frameCache
        if (cache != null) {
            // Locking on the cache lets code holding the same lock see released set together with
            // the emptied frame list.
            synchronized(cache) {
                cache.released = true
                cache.frames.clear()
            }
        }
        // With the fields nulled, a second release call finds no task or cache and only resets
        // references.
        frameCache = null
        frameSource = null
    }

    fun throwIfCancelled(requestId: Long) {
        if (!ready) {
            throw NullPointerException()
        }
        throw CancellationException("图片源操作已取消")
    }
}
