/*
 * Stops the cloud push for the given owner through NewRtmpCloudLauncher, after first touching the
 * fragment's view model.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

class StopCloudPushTask(val fragment: NewRtmpLiveFragment, val owner: CloudLaunchStore.Launch) {

    suspend fun run() {
        // Resolve the shared view model before stopping the cloud push
        fragment.rtmpViewModel
        NewRtmpCloudLauncher.stopCloud(owner)
    }
}
