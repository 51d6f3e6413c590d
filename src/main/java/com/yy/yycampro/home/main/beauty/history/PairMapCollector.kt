/*
 * Adapts a collector of pairs so it can take plain long values, attaching the same panel state to
 * every value it forwards.
 */
package com.yy.yycampro.home.main.beauty.history

import kotlinx.coroutines.flow.FlowCollector
import unnamed.PanelShowState

// Pairs each value with the panel state it belongs to
class PairMapCollector(
    private val downstream: FlowCollector<Pair<Long, PanelShowState>>,
    private val panelType: PanelShowState
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        downstream.emit(value to panelType)
    }
}
