/*
 * The bounds of a multi-text sticker's placeholder group: the union of its children's rects and
 * that union's size, as StickerDragFakerFragment.combineViewParams builds it.
 */
package unnamed

import android.graphics.Rect

data class CombinedViewParams(
    val size: Pair<Int, Int>,
    val rect: Rect,
)
