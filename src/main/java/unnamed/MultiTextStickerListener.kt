/*
 * Routes change notifications from a multi-text sticker renderer to one of the two text items held
 * by a StickerEffectHolder. Each reported item index is halved to find which text slot it belongs
 * to. The matching item receives a MultiTextProperty built from the item's position, size and type
 * and from the holder's stickerId.
 */
package unnamed

import tv.athena.live.beauty.ui.business.effect.data.MultiTextItem
import tv.athena.live.videoeffect.api.render.IMultiTextStickerRenderV2

class MultiTextStickerListener(val target:StickerEffectHolder):IMultiTextStickerRenderV2.OfMultiItemChangeListener {
    override fun onItemChanged(item: IMultiTextStickerRenderV2.ItemInfo?) {
        val second: MultiTextItem = target.secondTextItem
        val first: MultiTextItem = target.firstTextItem
        BeautyLog.logInfo("StickerEffectRender", "onMultiTextStickerChange item=$item ")
        item?.let { it ->
            val textIndex = item.index / 2
            // An index that matches neither item is ignored, and a null item is only logged.
            if (textIndex == first.getIndex()) {
                BeautyLog.logInfo("StickerEffectRender", "update first text item type = ${item.type}")
                first.updateItemChange(
                    MultiTextProperty(
                        item.x.toFloat(), item.y.toFloat(),
                        item.width.toFloat(), item.height.toFloat(), target.stickerId,
                        item.index, item.type ?: ""
                    )
                )
            } else if (textIndex == second.getIndex()) {
                BeautyLog.logInfo("StickerEffectRender", "update second text item type = ${item.type}")
                second.updateItemChange(
                    MultiTextProperty(
                        item.x.toFloat(), item.y.toFloat(),
                        item.width.toFloat(), item.height.toFloat(), target.stickerId,
                        item.index, item.type ?: ""
                    )
                )
            }
        }

    }
}
