/*
 * Presents an audio StateFlow as a plain Flow. Each collect call wraps the downstream collector in
 * a MapFlowCollector and collects the underlying StateFlow with it.
 */
package com.yy.yycampro.home.main.ui.debug

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import unnamed.VideoAudioSnapshot

internal class AudioStateFlowAdapter(
    private val flow: StateFlow<VideoAudioSnapshot>,
) : Flow<VideoAudioSnapshot> {
    override suspend fun collect(collector: FlowCollector<VideoAudioSnapshot>) {
        flow.collect(MapFlowCollector<VideoAudioSnapshot>(collector))
    }
}
