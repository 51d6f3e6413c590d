/*
 * Sends every text sticker's stored location to its renderer again, so the rendered text sits
 * where the UI shows it. Image stickers and renderers without a text position are skipped.
 */
package unnamed

import tv.athena.live.beauty.ui.business.effect.render.StickerEffectRender
import tv.athena.live.videoeffect.api.render.IMultiTextStickerRenderV2
import tv.athena.live.videoeffect.api.render.ITextStickerRender

fun refreshStickerPositions(owner: StickerEffectRender) {
    owner.renderList.forEach { entry ->
        val sticker = entry.stickerEffect as? StickerItem.TextSticker ?: return@forEach
        val location = sticker.getLocation()
        when (val render = entry.render) {
            is ITextStickerRender -> render.updateTextStickerPosition(location.locationX, location.locationY)
            is IMultiTextStickerRenderV2 -> render.updateTextStickerPosition(location.locationX, location.locationY)
        }
    }
}
