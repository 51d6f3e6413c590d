/*
 * Holds the last used image, text and multi-text sticker lists. @Keep stops shrinking tools from
 * removing or renaming the class.
 */
package tv.athena.live.beauty.ui.cache.sticker

import tv.athena.live.beauty.ui.business.effect.repo.history.StickerHistoryRepository.HistoryImageSticker
import tv.athena.live.beauty.ui.business.effect.repo.history.StickerHistoryRepository.HistoryMultiTextSticker
import tv.athena.live.beauty.ui.business.effect.repo.history.StickerHistoryRepository.HistoryTextSticker
import androidx.annotation.Keep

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
