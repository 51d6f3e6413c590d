/*
 * A screen region given as fractions of the real screen size: its start (left) and top edges,
 * width and height, each from 0 to 1.
 */
package unnamed

data class RectRatio(
    val startRatio: Float,
    val topRatio: Float,
    val widthRatio: Float,
    val heightRatio: Float,
)
