/*
 * Forwards a tile's single click to the fragment's onTileClick, passing the tile UI state
 * unchanged.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import unnamed.NewRtmpTileUiState

/** Tile 单击 */
internal class TileClickFunction(
    private val receiver: NewRtmpLiveFragment
) : Function1<NewRtmpTileUiState, Unit> {

    override fun invoke(tileState: NewRtmpTileUiState) = with(receiver) {
        onTileClick(tileState)
    }
}
