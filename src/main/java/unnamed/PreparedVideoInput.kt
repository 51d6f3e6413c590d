package unnamed

import java.util.concurrent.CompletableFuture

/**
 * 持有已准备好的视频输入端点及其首帧 [CompletableFuture]。
 */
data class PreparedVideoInput(
    val endpoint: VideoRenderer,
    val firstFrame: CompletableFuture<*>
)
