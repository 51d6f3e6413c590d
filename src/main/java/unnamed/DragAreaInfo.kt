/*
 * Holds a drag area's position and size as four ratios.
 */
package unnamed

data class DragAreaInfo(
    val xPosRatio: Float,
    val yPosRatio: Float,
    val widthRadio: Float,
    val heightRadio: Float
)
