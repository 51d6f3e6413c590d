/*
 * Exposes a MutableStateFlow<Boolean> as a plain Flow, so holders cannot set it, and collects it
 * through an EmojiNonAtmosphereCollector that wraps the caller's collector.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.component.effect.EmojiNonAtmosphereCollector

class StateFlowAdapter(private val flow: MutableStateFlow<Boolean>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(EmojiNonAtmosphereCollector(collector))
    }
}
