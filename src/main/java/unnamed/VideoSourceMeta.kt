/*
 * What an overlay video file is: its frame size, frame rate and duration, each 0 when the file
 * does not say.
 */
package unnamed

data class VideoSourceMeta(
    val width: Int,
    val height: Int,
    val fps: Float,
    val durationMs: Long,
)
