/*
 * Exposes a MutableStateFlow of text property flows as a Flow. Each collect runs the source
 * through a TextStickerFlowCollector that wraps the caller's collector, and like any StateFlow
 * collection it never completes on its own.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.ui.business.effect.viewmodel.sticker.edit.drag.TextStickerFlowCollector

class EffectStateFlow(
    val source: MutableStateFlow<List<StateFlow<TextProperty>>>,
) : Flow<List<StateFlow<TextProperty>>> {

    override suspend fun collect(collector: FlowCollector<List<StateFlow<TextProperty>>>) {
        source.collect(TextStickerFlowCollector(collector))
    }
}
