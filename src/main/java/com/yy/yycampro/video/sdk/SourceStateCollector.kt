/*
 * Passes each emitted session snapshot straight to the coordinator's onSourceState, so a flow of
 * snapshots drives it.
 */
package com.yy.yycampro.video.sdk

import kotlinx.coroutines.flow.FlowCollector
import unnamed.VideoSessionSnapshot

internal class SourceStateCollector(
    private val coordinator: HostInputCoordinator
) : FlowCollector<VideoSessionSnapshot> {

    override suspend fun emit(value: VideoSessionSnapshot) {
        coordinator.onSourceState(value)
    }
}
