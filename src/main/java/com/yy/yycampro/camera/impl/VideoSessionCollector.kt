/*
 * Collects the shared session's snapshots forever into a collector bound to that session; it never
 * returns normally.
 */
package com.yy.yycampro.camera.impl

import com.yy.yycampro.video.pipeline.DefaultVideoSession

internal class VideoSessionCollector(
    private val shared: DefaultVideoSession,
    private val impl: CameraCaptureServiceImpl
) {
    suspend fun collect(): Nothing =
        shared.state.collect(VideoStateCollector(shared, impl))
}
