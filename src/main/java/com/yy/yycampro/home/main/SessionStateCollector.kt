/*
 * Turns a stream of video session snapshots into a boolean stream. Every snapshot is forwarded to
 * downstream, including ones whose result equals the previous value.
 */
package com.yy.yycampro.home.main

import com.yy.yycampro.video.api.VideoSessionState
import kotlinx.coroutines.flow.FlowCollector
import unnamed.VideoSessionSnapshot
import unnamed.VideoSource

class SessionStateCollector<T>(val downstream: FlowCollector<Boolean>) : FlowCollector<VideoSessionSnapshot> {
    // Emits whether a running session without pending cleanup uses the camera source.
    override suspend fun emit(value: VideoSessionSnapshot) {
        downstream.emit(
            value.state == VideoSessionState.RUNNING &&
                !value.cleanupPending &&
                value.activeSource is VideoSource.Camera2Source
        )
    }

}
