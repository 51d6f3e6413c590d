/*
 * Immutable description of one video layer: source size, fps and duration, on-screen rectangle,
 * view size, alpha, visibility, stacking order, rotation, playback flags and volume; looping
 * defaults to true.
 */
package unnamed

data class VideoMaterial(
    val id: String,
    val url: String,
    val videoWidth: Int,
    val videoHeight: Int,
    val fps: Float,
    val durationMs: Long,
    val screenLeft: Float,
    val screenTop: Float,
    val screenWidth: Float,
    val screenHeight: Float,
    val viewWidth: Int,
    val viewHeight: Int,
    val alpha: Float,
    val visible: Boolean,
    val zIndex: Int,
    val rotation: Float,
    val playing: Boolean,
    val looping: Boolean = true,
    val localPreviewEnabled: Boolean,
    val volume: Float,
)
