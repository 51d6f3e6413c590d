/*
 * Collects a scheduler's state forever; returning `Nothing` means it ends only by cancellation or
 * exception.
 */
package com.yy.yycampro.camera.impl

import unnamed.TrackScheduler

internal class AudioSessionCollector(
    private val impl: CameraCaptureServiceImpl,
    private val audio: TrackScheduler
) {
    suspend fun collect(): Nothing =
        audio.state.collect(AudioStateCollector(impl, audio))
}
