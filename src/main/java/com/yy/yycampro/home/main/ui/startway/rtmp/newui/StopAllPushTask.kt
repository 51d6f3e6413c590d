/*
 * Stops each listed RTMP push in order, then releases publishers if the repository still reports
 * any as active.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData

class StopAllPushTask(val toStop: List<RtmpItemData>, val fragment: NewRtmpLiveFragment) {

    suspend fun run() {
        toStop.forEach { item ->
            fragment.rtmpViewModel.stopRtmpPush(item)
        }
        val repo = fragment.rtmpViewModel.rtmpManager()
        if (repo.hasActivePublisher()) {
            fragment.rtmpViewModel.releaseActivePublishers()
        }
    }
}
