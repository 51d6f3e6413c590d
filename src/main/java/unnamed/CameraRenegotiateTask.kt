/*
 * Reconfigures an idle camera session to a requested size and frame rate and reports the matched
 * format through a future. It checks state and camera permission, writes the new dimensions into
 * the capture config and applies it. It then finds a supported preview size for the selected
 * device and configures the preview with it. Any failure in the sequence completes the future
 * exceptionally instead of reaching the caller.
 */
package unnamed

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.yy.yycampro.camera.impl.capture.CameraSession
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref

internal class CameraRenegotiateTask(
    private val camera: CameraSession,
    private val width: Int,
    private val height: Int,
    private val frameRate: Int,
    private val restart: Boolean,
    private val future: CompletableFuture<FrameData>
) : () -> Unit {
    override fun invoke() {
        try {
            // Only a session that is neither running nor released may be renegotiated.
            if (camera.running || camera.released) {
                throw IllegalStateException("不能重新协商运行中或已释放的 Camera2 源")
            }
            if (
                ContextCompat.checkSelfPermission(
                    camera.context,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                throw IllegalStateException("CAMERA permission denied")
            }
            // copy keeps all other capture settings; only width, height and fps change.
            camera.config = camera.config.copy(
                width = width,
                height = height,
                fps = frameRate
            )
            camera.restart = restart
            // The config and restart flag are both set before applyCaptureConfig runs.
            camera.applyCaptureConfig()
            val device = camera.cameraId
            // Filled by the callback when the format is rejected. Its description goes into the
            // error message; if it stays empty, checkNotNull throws instead, and the catch still
            // routes that into the future.
            val rejection = Ref.ObjectRef<Camera2FormatRejectionDiagnostic?>()
            val previewSize = camera.findPreviewSize(device) { rejection.element = it } ?: throw IllegalStateException(
                "Unsupported Camera2 format ${width}x${height}@$frameRate ${checkNotNull(rejection.element).describe()}"
            )
            // The chosen size is stored on the session and then used to configure the preview.
            camera.previewSize = previewSize
            camera.configurePreview(previewSize)
            // A missing matched format becomes an IllegalStateException and is also delivered
            // through the future.
            future.complete(checkNotNull(camera.matchedFormat))
        } catch (error: Throwable) {
            future.completeExceptionally(error)
        }
    }
}
