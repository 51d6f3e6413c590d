/*
 * Passes a clicked tile's UI state straight to the fragment's onTileClick, adding no logic of its
 * own.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import unnamed.NewRtmpTileUiState

/** Tile 单击 */
internal class TileClickFunctionAlt(
    private val receiver: NewRtmpLiveFragment
) : Function1<NewRtmpTileUiState, Unit> {

    override fun invoke(tileState: NewRtmpTileUiState) = with(receiver) {
        onTileClick(tileState)
    }
}
