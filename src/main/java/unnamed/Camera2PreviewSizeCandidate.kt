/*
 * Holds a candidate preview width and height, both defaulting to zero.
 */
package unnamed

data class Camera2PreviewSizeCandidate(
    val width: Int = 0,
    val height: Int = 0
)
