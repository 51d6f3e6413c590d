/*
 * Contract for changing camera preview state asynchronously; enabling, mirroring and scale mode
 * each return a CompletableFuture for the caller to wait on.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraPreviewScaleMode
import java.util.concurrent.CompletableFuture

interface CameraPreviewController {
    /** 异步启用或停用预览。 */
    fun setPreviewEnabledAsync(enabled: Boolean): CompletableFuture<*>

    /** 异步切换预览镜像。 */
    fun setPreviewMirrorEnabledAsync(enabled: Boolean): CompletableFuture<*>

    /** 异步切换预览缩放模式。 */
    fun setPreviewScaleModeAsync(mode: CameraPreviewScaleMode): CompletableFuture<*>
}
