/*
 * Forwards one item and the click time captured at construction to the view model's startRtmpPush,
 * returning its Boolean result unchanged.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData

/**
 * Starts a direct RTMP push for one item, passing along the click time.
 */
internal class DirectLaunchStarted(
    private val fragment: NewRtmpLiveFragment,
    private val clickedAt: Long
) {
    suspend operator fun invoke(item: RtmpItemData): Boolean =
        fragment.rtmpViewModel.startRtmpPush(item, clickedAt)
}
