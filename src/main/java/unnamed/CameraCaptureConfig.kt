/*
 * Capture settings for the camera. By default it takes a 720x1280 portrait stream at 30 fps and
 * 4000 kbps from the front camera, with a center-crop preview. Debug YUV reading, the texture
 * pipeline and mirroring stay off unless overridden. Callers change individual fields through
 * named arguments or copy().
 */
package unnamed

import com.yy.yycampro.camera.api.CameraCaptureOrientation
import com.yy.yycampro.camera.api.CameraPreviewScaleMode

data class CameraCaptureConfig(
    val width: Int = Defaults.WIDTH,
    val height: Int = Defaults.HEIGHT,
    val fps: Int = Defaults.FPS,
    val bitrate: Int = Defaults.BITRATE_KBPS,
    val isFrontCamera: Boolean = Defaults.START_FRONT_CAMERA,
    /**
     * 预览缩放策略，默认采用居中填充裁剪。
     */
    val previewScaleMode: CameraPreviewScaleMode = CameraPreviewScaleMode.CENTER_CROP,
    /**
     * 是否输出调试帧。
     */
    val enableDebugYuvReader: Boolean = Defaults.ENABLE_DEBUG_YUV_READER,
    /**
     * 是否启用纹理直出管线。
     */
    val enableTexturePipeline: Boolean = Defaults.ENABLE_TEXTURE_PIPELINE,
    /**
     * 相机采集方向。
     */
    val orientation: CameraCaptureOrientation = Defaults.DEFAULT_ORIENTATION,
    /**
     * 是否开启镜像预览。
     */
    val mirrorEnabled: Boolean = false,
) {
    /**
     * Private, so these values reach callers only as the constructor defaults.
     */
    private object Defaults{
        const val WIDTH = 720
        const val HEIGHT = 1280
        const val FPS = 30
        /**
         * In kilobits per second; used as the default for the bitrate parameter.
         */
        const val BITRATE_KBPS = 4000
        const val START_FRONT_CAMERA = true
        const val ENABLE_TEXTURE_PIPELINE = false
        const val ENABLE_DEBUG_YUV_READER = false
        /**
         * A plain val, because const allows only primitives and strings.
         */
        val DEFAULT_ORIENTATION = CameraCaptureOrientation.PORTRAIT
    }
}
