/*
 * Holds the cloud launch that is running now. A launch is one multi-push session that the cloud
 * relays to the platforms and the upstream address this phone pushes its stream to.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import com.yy.yycampro.baselib.api.home.screenrecord.ScreenCaptureRun

class CloudLaunchStore {

    class Launch(
        val captureRun: ScreenCaptureRun?,
        val sessionId: Long?,
        val upstreamUrl: String,
    ) {
        /** Set once the launch has been stopped; a stopped launch is never taken over. */
        @Volatile
        var finished = false
    }

    @Volatile
    var current: Launch? = null
}
