/*
 * Turns every session update into a panel refresh: session state first, then USB buttons. The
 * emitted value itself is unused.
 */
package com.yy.yycampro.home.main.ui.debug

import kotlinx.coroutines.flow.FlowCollector
import unnamed.VideoSessionInfo

internal class SourceStateCollector(
    private val panel: DebugVideoSourcePanel,
) : FlowCollector<VideoSessionInfo> {
    override suspend fun emit(value: VideoSessionInfo) {
        panel.refreshSessionState()
        panel.rebuildUsbButtons()
    }
}
