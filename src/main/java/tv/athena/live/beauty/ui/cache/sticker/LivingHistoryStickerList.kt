/*
 * Holds the last used image, text and multi-text sticker lists. @Keep stops shrinking tools from
 * removing or renaming the class.
 */
package tv.athena.live.beauty.ui.cache.sticker

import androidx.annotation.Keep
import unnamed.HistoryMultiTextSticker

@Keep
data class LivingHistoryStickerList(
    var lastImageListStickers: List<HistoryImageSticker>? = null,
    var lastTextSListStickers: List<HistoryTextSticker>? = null,
    var lastMultiTextListStickers: List<HistoryMultiTextSticker>? = null,
) {

    /**
     * 判断 是否为空
     */
    fun isEmpty(): Boolean {
        // A null list counts the same as an empty one, so a list built with no arguments is empty.
        return (this.lastImageListStickers.isNullOrEmpty()
                && this.lastTextSListStickers.isNullOrEmpty()
                && this.lastMultiTextListStickers.isNullOrEmpty())
    }
}
