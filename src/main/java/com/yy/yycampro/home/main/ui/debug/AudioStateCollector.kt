/*
 * Refreshes the panel's session state on every audio snapshot. The snapshot's contents are never
 * read, so only its arrival matters.
 */
package com.yy.yycampro.home.main.ui.debug

import kotlinx.coroutines.flow.FlowCollector
import unnamed.VideoAudioSnapshot

internal class AudioStateCollector(
    private val panel: DebugVideoSourcePanel,
) : FlowCollector<VideoAudioSnapshot> {
    override suspend fun emit(value: VideoAudioSnapshot) {
        panel.refreshSessionState()
    }
}
