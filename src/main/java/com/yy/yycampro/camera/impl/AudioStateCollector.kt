/*
 * Copies audio snapshots into the service's audio state only while the scheduler it was built with
 * is still `audioCoordinator`, dropping late emissions from replaced schedulers.
 */
package com.yy.yycampro.camera.impl

import kotlinx.coroutines.flow.FlowCollector
import unnamed.TrackScheduler
import unnamed.VideoAudioSnapshot

internal class AudioStateCollector(
    private val impl: CameraCaptureServiceImpl,
    private val audio: TrackScheduler
) : FlowCollector<VideoAudioSnapshot> {
    override suspend fun emit(value: VideoAudioSnapshot) {
        if (impl.audioCoordinator === audio) impl._audioState.value = value
    }
}
