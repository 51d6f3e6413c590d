/*
 * Shrinks bounds toward their centre by a zoom factor.
 */
package unnamed

import kotlin.math.roundToInt

/**
 * 中心缩放算法。
 * 放大时保持中心点，缩小时恢复原始边界。
 */
fun CameraMeteringBounds.zoomCentered(zoom: Float): CameraMeteringBounds {
    if (zoom <= 1.0f) return this
    val newWidth = (width / zoom).roundToInt().coerceIn(1, width)
    val newHeight = (height / zoom).roundToInt().coerceIn(1, height)
    // Half of the removed margin goes on each side, which centres the crop: 100x80 at (0,0) with
    // zoom 2 gives (25,20,75,60).
    val newLeft = left + (width - newWidth) / 2
    val newTop = top + (height - newHeight) / 2
    return CameraMeteringBounds(newLeft, newTop, newLeft + newWidth, newTop + newHeight)
}
