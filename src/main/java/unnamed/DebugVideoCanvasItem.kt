/*
 * An immutable record of one video source on a canvas, holding its position, size, stacking order
 * and two visibility flags.
 */
package unnamed

internal data class DebugVideoCanvasItem(
    val sourceId: Long,
    val path: String,
    val meta: VideoMeta2,
    val left: Float,
    val top: Float,
    val width: Float,
    val height: Float,
    val zOrder: Int,
    val localVisible: Boolean,
    val streamVisible: Boolean
)
