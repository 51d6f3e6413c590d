/*
 * Adapts a VideoAudioSnapshot flow into (sourceEpoch, effectiveEnabled) pairs for the downstream
 * collector, forwarding each snapshot as it arrives.
 */
package com.yy.yycampro.home.impl.thunder

import kotlinx.coroutines.flow.FlowCollector
import unnamed.VideoAudioSnapshot

class AudioStateMapper constructor(
        private val collector: FlowCollector<Pair<Long, Boolean>>
) : FlowCollector<VideoAudioSnapshot> {

    override suspend fun emit(value: VideoAudioSnapshot) {
        collector.emit(value.sourceEpoch to value.effectiveEnabled)
    }
}
