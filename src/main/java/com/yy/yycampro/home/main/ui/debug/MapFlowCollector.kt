/*
 * Acts as a mapping stage in a flow chain: each emit suspends until the downstream collector has
 * finished with the altered copy, so backpressure passes straight through unchanged.
 */
package com.yy.yycampro.home.main.ui.debug

import kotlinx.coroutines.flow.FlowCollector
import unnamed.VideoAudioSnapshot

/** Forwards each snapshot downstream as a copy with the delivered and discarded packet counters reset to zero. */
internal class MapFlowCollector<T>(
    private val downstream: FlowCollector<VideoAudioSnapshot>,
) : FlowCollector<VideoAudioSnapshot> {
    override suspend fun emit(value: VideoAudioSnapshot) {
        downstream.emit(
            value.copy(
                deliveredPackets = 0L,
                discardedPackets = 0L,
            ),
        )
    }
}
