/*
 * Keeps sticker renders in an observable collection and matches them by their sticker effect's
 * effectId, returning the first match among the current items or null.
 */
package unnamed

import tv.athena.live.beauty.ui.business.effect.render.StickerEffectRender

internal class EffectItemLookup: ObservableCollection<StickerEffectRender.StickerRender>() {
    /**
     * A render counts as existing when one already stored has the same effectId.
     */
    override fun findExisting(item: StickerEffectRender.StickerRender?): StickerEffectRender.StickerRender? {
        itemsState.value.forEach {
            if (it != null && it.stickerEffect.effectId == item?.stickerEffect?.effectId) {
                return it
            }
        }
        return null
    }

    fun findByEffectId(
        effectId: Int,
        stickerResId: String
    ): StickerEffectRender.StickerRender? {
        itemsState.value.forEach {
            if (it?.stickerEffect?.effectId == effectId) {
                return it
            }
        }
        return null
    }
}
