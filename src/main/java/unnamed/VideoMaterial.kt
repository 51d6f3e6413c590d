/*
 * Immutable description of one video layer: source size, fps and duration, the on-screen box
 * (left, top, width, height) in a view of viewWidth x viewHeight, alpha, visibility, stacking
 * order, rotation, whether the pushed copy (previewVisible) shows and whether the local preview
 * player has taken over (localPreview), and volume.
 */
package unnamed

data class VideoMaterial(
    val id: String,
    val url: String,
    val width: Int,
    val height: Int,
    val durationMs: Long,
    val fps: Float,
    val left: Float,
    val top: Float,
    val boxWidth: Float,
    val boxHeight: Float,
    val viewWidth: Int,
    val viewHeight: Int,
    val alpha: Float,
    val visible: Boolean,
    val zIndex: Int,
    val rotation: Float,
    val previewVisible: Boolean,
    val localPreview: Boolean,
    val volume: Float,
)
