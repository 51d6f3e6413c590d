/*
 * Defines how a preview session shuts down. close starts a release and does not wait for it, and
 * releaseAsync turns the ReleaseHandle from detach into a CompletableFuture through
 * PreviewResultConverter. Implementers must supply detach. Readiness and bound-window capture have
 * defaults.
 */
package unnamed

import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionException
import java.util.concurrent.CompletableFuture

/**
 * 预览会话对外暴露的统一关闭语义。
 */
public interface ReleasableSession : AutoCloseable {
    /**
     * `close()` 只启动异步释放，不等待结果。
     */
    override fun close() {
        // The returned future is dropped, so close never blocks and does not surface release
        // errors.
        releaseAsync()
    }

    /**
     * 异步释放底层会话。
     */
    public fun releaseAsync(): CompletableFuture<Unit> = PreviewResultConverter.toPreviewFuture(detach())

    /**
     * 返回底层会话的就绪信号。
     * 默认实现直接返回已完成的结果。
     */
    public fun getReady(): CompletableFuture<Unit> = CompletableFuture.completedFuture(Unit)

    /**
     * 释放底层会话的入口。
     */
    public fun detach(): CameraResult<Unit>

    /**
     * 默认不支持绑定窗口截图，返回以异常结束的结果。
     */
    public fun captureBoundWindowUnsupported(): CompletableFuture<Any> {
        val future = CompletableFuture<Any>()
        future.completeExceptionally(
            VideoSessionException(
                VideoFailureReason.UNSUPPORTED,
                "当前预览实现不支持绑定窗口截图"
            )
        )
        return future
    }
}
