package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import unnamed.NewRtmpTileUiState

/**
 * 瓦片事件。
 */
sealed class TileEvent {

    /**
     * 新增瓦片。
     *
     * @param label 瓦片标签
     */
    data class AddTile(val label: String) : TileEvent()

    /**
     * 更新已有瓦片。
     *
     * @param state 要渲染的新 UI 状态
     */
    data class Tile(val state: NewRtmpTileUiState) : TileEvent()
}
