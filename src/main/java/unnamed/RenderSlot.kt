/*
 * How a frame is placed into the next stage: a right-angle rotation in degrees and whether it is
 * mirrored horizontally first.
 */
package unnamed

data class RenderSlot(
    val rotation: Int,
    val mirrored: Boolean,
)
