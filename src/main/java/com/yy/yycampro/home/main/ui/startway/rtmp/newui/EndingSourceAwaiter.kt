/*
 * Collects the video source's state flow until the session first reaches a terminal state, and
 * returns that snapshot.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import com.yy.yycampro.video.api.VideoSessionState
import kotlinx.coroutines.flow.first
import unnamed.VideoSessionSnapshot
import unnamed.VideoSourceControl

internal class EndingSourceAwaiter(private val control: VideoSourceControl) {
    /** Suspends until the session terminates ([VideoSessionState.STOPPED] or [VideoSessionState.ERROR]). */
    suspend fun await(): VideoSessionSnapshot =
        control.sourceState.first {
            // first stops collecting after the first match; if the flow completes without one, it
            // throws NoSuchElementException.
            it.state == VideoSessionState.STOPPED || it.state == VideoSessionState.ERROR
        }
}
