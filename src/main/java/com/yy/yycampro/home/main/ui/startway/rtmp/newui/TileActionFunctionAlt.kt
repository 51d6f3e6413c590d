/*
 * Passes the tile state of an action-button click straight to the fragment's openTargetEditor,
 * with nothing added.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import unnamed.NewRtmpTileUiState

/** Tile 操作按钮点击 */
internal class TileActionFunctionAlt(
    private val receiver: NewRtmpLiveFragment
) : Function1<NewRtmpTileUiState, Unit> {

    override fun invoke(tileState: NewRtmpTileUiState) = with(receiver) {
        openTargetEditor(tileState)
    }
}
