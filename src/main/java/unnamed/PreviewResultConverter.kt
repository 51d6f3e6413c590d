/*
 * Turns a CameraResult into a CompletableFuture: Success gives an already completed future, and
 * Failure gives an already failed one carrying a VideoSessionException with OPEN_FAILED.
 */
package unnamed

import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionException
import java.util.concurrent.CompletableFuture

object PreviewResultConverter {
    fun toPreviewFuture(result: CameraResult<*>): CompletableFuture<Unit> {
        return if (result is CameraResult.Success<*>) {
            CompletableFuture.completedFuture<Unit>(Unit)
        } else if (result is CameraResult.Failure) {
            val failureReason = result
            CompletableFuture<Unit>()
                    .apply {
                        // The failure's own message is used when present; otherwise a fallback
                        // text including the reason is built.
                        completeExceptionally(
                                VideoSessionException(
                                        VideoFailureReason.OPEN_FAILED,
                                        failureReason.message ?: "预览请求失败：${failureReason.reason}",
                                )
                        )
                    }
        } else {
            // Reached only by a CameraResult that is neither Success nor Failure.
            throw NoWhenBranchMatchedException()
        }
    }
}
