/*
 * Maps every collected value to true when it is LiveState.LiveOnAirState, and to false otherwise.
 */
package tv.athena.live.beauty.ui.negativefeedback

import kotlinx.coroutines.flow.FlowCollector
import unnamed.LiveState

class BooleanMappingCollector<T>(val downstream: FlowCollector<Boolean>) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        downstream.emit((value is LiveState.LiveOnAirState))
    }
}
