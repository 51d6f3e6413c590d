/*
 * Holds a drag area's position and size as four ratios.
 */
package unnamed

data class DragAreaInfo(
    val xPosRatio: Float = 0f,
    val yPosRatio: Float = 0f,
    val widthRadio: Float = 1f,
    val heightRadio: Float = 1f
)
