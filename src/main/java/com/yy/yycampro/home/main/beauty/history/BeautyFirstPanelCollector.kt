/*
 * Forwards to the next collector only hide events for the first beauty panel. Shown states and all
 * other panel types are discarded.
 */
package com.yy.yycampro.home.main.beauty.history

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.bean.PanelType
import unnamed.PanelShowState

// Passes on states where the first beauty panel is not shown
class BeautyFirstPanelCollector(
    private val downstream: FlowCollector<PanelShowState>
) : FlowCollector<PanelShowState> {
    override suspend fun emit(value: PanelShowState) {
        // Both conditions must hold, so a first panel that is being shown is dropped.
        if (value.panelType == PanelType.BEAUTY_FIRST_PANEL && !value.show) {
            downstream.emit(value)
        }
    }
}
