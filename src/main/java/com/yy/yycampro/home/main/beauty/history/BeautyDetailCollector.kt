/*
 * Forwards to the next collector only hide events for the beauty detail panel. Shown states and
 * every other panel type are dropped.
 */
package com.yy.yycampro.home.main.beauty.history

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.bean.PanelType
import unnamed.PanelShowState

// Passes on states where the beauty detail panel is not shown
class BeautyDetailCollector(
    private val downstream: FlowCollector<PanelShowState>
) : FlowCollector<PanelShowState> {
    override suspend fun emit(value: PanelShowState) {
        // Both conditions must hold, so a detail panel that is shown is filtered out.
        if (value.panelType == PanelType.BEAUTY_DETAIL && !value.show) {
            downstream.emit(value)
        }
    }
}
