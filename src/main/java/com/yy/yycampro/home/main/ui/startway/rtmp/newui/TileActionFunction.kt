/*
 * Forwards a tile's action-button click to the fragment's openTargetEditor, passing the tile
 * state unchanged.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import unnamed.NewRtmpTileUiState

/** Tile 操作按钮点击 */
internal class TileActionFunction(
    private val receiver: NewRtmpLiveFragment
) : Function1<NewRtmpTileUiState, Unit> {

    override fun invoke(tileState: NewRtmpTileUiState) = with(receiver) {
        openTargetEditor(tileState)
    }
}
