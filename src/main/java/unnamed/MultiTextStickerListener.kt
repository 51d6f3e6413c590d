/*
 * Routes change notifications from a multi-text sticker renderer to one of the two text items held
 * by a multi-text sticker. Each reported item index is halved to find which text slot it belongs
 * to. The matching item receives a MultiTextProperty built from the item's position, size and type
 * and from the sticker's effectId.
 */
package unnamed

import tv.athena.live.beauty.ui.business.effect.data.MultiTextItem
import tv.athena.live.videoeffect.api.render.IMultiTextStickerRenderV2

class MultiTextStickerListener(val target: StickerItem.TextSticker.MultiTextSticker):IMultiTextStickerRenderV2.OfMultiItemChangeListener {
    override fun onItemChanged(item: IMultiTextStickerRenderV2.ItemInfo?) {
        val second: MultiTextItem = target.textItemSecond
        val first: MultiTextItem = target.textItemFirst
        BeautyLog.logInfo("StickerEffectRender", "onMultiTextStickerChange item=$item ")
        item?.let { it ->
            val textIndex = item.index / 2
            // An index that matches neither item is ignored, and a null item is only logged.
            if (textIndex == first.index) {
                BeautyLog.logInfo("StickerEffectRender", "update first text item type = ${item.type}")
                first.updateItemChange(
                    MultiTextProperty(
                        x = item.x.toFloat(), y = item.y.toFloat(),
                        w = item.width.toFloat(), h = item.height.toFloat(), effectId = target.effectId,
                        filterIndex = item.index, type = item.type ?: ""
                    )
                )
            } else if (textIndex == second.index) {
                BeautyLog.logInfo("StickerEffectRender", "update second text item type = ${item.type}")
                second.updateItemChange(
                    MultiTextProperty(
                        x = item.x.toFloat(), y = item.y.toFloat(),
                        w = item.width.toFloat(), h = item.height.toFloat(), effectId = target.effectId,
                        filterIndex = item.index, type = item.type ?: ""
                    )
                )
            }
        }

    }
}
