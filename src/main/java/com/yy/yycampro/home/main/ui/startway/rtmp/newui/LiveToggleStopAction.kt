/*
 * Stops RTMP pushing for the given item through the fragment's view model, and run must be called
 * from a coroutine.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData

/**
 * Hands the toggled [item] to the RTMP view model.
 */
internal class LiveToggleStopAction(
    private val fragment: NewRtmpLiveFragment,
    private val item: RtmpItemData,
) {
    suspend fun run() {
        fragment.rtmpViewModel.stopRtmpPush(item)
    }
}
