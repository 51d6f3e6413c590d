/*
 * Holds the negotiated format a video source reports and rejects inconsistent values at
 * construction.
 */
package unnamed

import com.yy.yycampro.video.api.VideoInputMode
import com.yy.yycampro.video.api.VideoTimeDomain

data class VideoSourceInfo(
    val width: Int,
    val height: Int,
    val fps: Int,
    val inputMode: VideoInputMode,
    val timeDomain: VideoTimeDomain,
    val rotationDegrees: Int,
    val exactNv21Supported: Boolean,
    val companionProvider: VideoFrameProvider? = null,
    val canReconfigureExactNv21: Boolean = exactNv21Supported,
    val preferFitToOutput: Boolean = false,
    val pixelRotationDegrees: Int = 0,
) {
    /**
     * Zero fps passes, but zero width or height fails. canReconfigureExactNv21 defaults to
     * exactNv21Supported when it is omitted.
     */
    init {
        if (
            width <= 0 ||
            height <= 0 ||
            fps < 0
        ) {
            throw IllegalArgumentException("源返回了无效的协商规格")
        }
        // Any multiple of 90 passes, including 270 and -90, while 45 fails.
        if (
            rotationDegrees % 90 != 0 ||
            pixelRotationDegrees % 90 != 0
        ) {
            throw IllegalArgumentException("源方向必须为直角旋转")
        }
        // Only SURFACE sources that claim exact NV21 must carry a companionProvider; other input
        // modes need none.
        if (
            exactNv21Supported &&
            inputMode == VideoInputMode.SURFACE &&
            companionProvider == null
        ) {
            throw IllegalArgumentException("声明 exact NV21 的 Surface 源必须提供配帧接口")
        }
    }
}
