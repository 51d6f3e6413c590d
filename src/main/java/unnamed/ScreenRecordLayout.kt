/*
 * Where the screen content sits in a screen-record canvas: its rectangle (left, top, width,
 * height) in the coordinates of a view of viewWidth x viewHeight, the base rotation of the
 * content in degrees, and whether it is drawn.
 */
package unnamed

data class ScreenRecordLayout(
    val left: Float,
    val top: Float,
    val width: Float,
    val height: Float,
    val rotation: Float,
    val visible: Boolean,
    val viewWidth: Int,
    val viewHeight: Int,
)
