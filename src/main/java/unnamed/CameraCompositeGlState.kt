/*
 * Pairs an integer framebuffer id with a viewport array as one value.
 */
package unnamed

data class CameraCompositeGlState(
    val framebuffer: Int,
    val viewport: IntArray
)
