/*
 * Camera-start contract on top of OrientationSensor; its default lens-specific start always fails.
 */
package unnamed

import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionException
import java.util.concurrent.CompletableFuture

interface OrientationSource : OrientationSensor {
    fun startCamera(config: CameraCaptureConfig): CompletableFuture<Any?>

    /**
     * Returns an already failed future that carries an UNSUPPORTED VideoSessionException; source
     * and config are ignored.
     */
    fun startCameraUnsupported(
        source: VideoSource.Camera2Source,
        config: CameraCaptureConfig
    ): CompletableFuture<Any?> {
        return CompletableFuture<Any?>().apply {
            completeExceptionally(VideoSessionException(
                VideoFailureReason.UNSUPPORTED,
                "当前后端不支持指定镜头启动"
            ))
        }
    }

    class Placeholder
}
