/*
 * Placement of one clickable stand-in child of a multi-text sticker: the text item's index, its
 * size on screen (width to height) and its rect.
 */
package unnamed

import android.graphics.Rect

data class FakeChildParams(
    val index: Int,
    val size: Pair<Int, Int>,
    val rect: Rect,
)
