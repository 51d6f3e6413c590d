package unnamed

import android.view.Surface
import com.yy.yycampro.video.api.VideoScaleMode

/** 视频预览输出目标。 */
data class VideoPreviewTarget(
    val surface: Surface,
    val width: Int,
    val height: Int,
    val rotationDegrees: Int,
    val scaleMode: VideoScaleMode,
    val mirrorHorizontally: Boolean,
    val isAvailable: AvailabilityState,
)
