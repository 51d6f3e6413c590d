package unnamed

import android.graphics.RectF

/** Mutable per-source playback state. */
data class VideoOverlayState(
    val sourceId: Long,
    var layerId: String = sourceId.toString(),
    val path: String,
    var positionMs: Long = 0L,
    var playing: Boolean = true,
    val looping: Boolean = true,
    var localVisible: Boolean = true,
    var streamVisible: Boolean = true,
    var screenRect: RectF = RectF(),
    var viewWidth: Int = 0,
    var viewHeight: Int = 0,
    var zOrder: Int = 0,
    var rotation: Float = 0f,
    var startLiveType: Int,
    var generation: Int = 0,
    val localError: Boolean = false,
    var streamError: Boolean = false,
    val allowStreamPlayerOutput: Boolean,
    var volume: Float,
    val meta: VideoSourceMeta,
)
