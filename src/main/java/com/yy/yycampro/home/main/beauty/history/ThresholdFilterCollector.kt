/*
 * Filters a stream of long values against one panel state's action time, and forwards to the next
 * collector only those that pass.
 */
package com.yy.yycampro.home.main.beauty.history

import kotlinx.coroutines.flow.FlowCollector
import unnamed.PanelShowState

// Passes on only values later than the panel state's action time
class ThresholdFilterCollector(
    private val downstream: FlowCollector<Long>,
    private val threshold: PanelShowState
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        // The comparison is strict, so a value equal to actionTime is dropped.
        if (value > threshold.actionTime) downstream.emit(value)
    }
}
