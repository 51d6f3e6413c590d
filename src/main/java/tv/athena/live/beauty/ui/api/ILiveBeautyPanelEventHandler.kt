/*
 * Receives panel callbacks: whether the panel is shown, whether its details view is shown, sticker
 * editing (deprecated), and PanelShowState changes.
 */
package tv.athena.live.beauty.ui.api

import unnamed.PanelShowState

interface ILiveBeautyPanelEventHandler {

    fun onPanelShown(isShown: Boolean)

    fun onPanelDetailsShown(isShown: Boolean)

    @Deprecated("请使用IStickerComponentApi.isEditSticker替换")
    fun onEditSticker(isEdit: Boolean)

    fun onPanelState(panelState: PanelShowState)
}
