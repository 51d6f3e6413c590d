/*
 * Refreshes the panel when the audio state changes. distinctUntilChanged drops snapshots equal to
 * the previous one, so repeats cause no extra refresh.
 */
package com.yy.yycampro.home.main.ui.debug

import kotlinx.coroutines.flow.distinctUntilChanged
import unnamed.VideoSourceControl

internal suspend fun DebugVideoSourcePanel.subscribeAudioState(selected: VideoSourceControl) {
    AudioStateFlowAdapter(selected.audioState)
        .distinctUntilChanged()
        .collect(AudioStateCollector(this))
}
