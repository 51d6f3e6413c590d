/*
 * The start-live launch the selection model tracks. One token is current at a time: a newer
 * ticket replaces it, finishing releases it, and the exit of the token's capture run ends it.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import com.yy.yycampro.baselib.api.home.screenrecord.ScreenCaptureRun

class PendingRtmpLaunch(private val onExit: (LaunchToken) -> Unit) {

    class LaunchToken(val run: ScreenCaptureRun?) {
        /** Set once a stop of this launch has begun. */
        @Volatile
        var stopping = false
    }

    @Volatile
    var current: LaunchToken? = null

    fun markStopping(token: LaunchToken) {
        token.stopping = true
    }

    /** Clears the token if it is still current; false for a stale one. */
    @Synchronized
    fun release(token: LaunchToken): Boolean {
        if (current !== token) return false
        current = null
        return true
    }

    /** The token's capture run has exited. */
    fun exited(token: LaunchToken) {
        onExit(token)
    }
}
