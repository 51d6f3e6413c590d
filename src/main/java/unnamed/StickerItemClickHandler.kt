package unnamed

import tv.athena.live.beauty.component.sticker.StickerComponent
import tv.athena.live.beauty.component.sticker.api.IStickerComponentApi

/**
 * The sticker entry of the beauty panel: always enabled, it opens the sticker panel.
 */
internal class StickerItemClickHandler(private val component: StickerComponent) : ItemFilter {
    override fun isEnable(): Boolean = true

    override fun accepts(panelParams: PanelShowParams): Boolean {
        (component.getApi() as IStickerComponentApi).showPanel(panelParams)
        return true
    }
}
