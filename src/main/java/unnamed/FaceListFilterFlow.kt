/*
 * Exposes a MutableStateFlow of effect params as a plain Flow, with each collector wrapped in
 * FaceListFilter; collection never completes on its own because a StateFlow never completes.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.ui.business.effect.render.FaceListFilter

internal class FaceListFilterFlow(
    private val mutableStateFlow: MutableStateFlow<EditEffectItem.EffectParam>
) : Flow<EditEffectItem.EffectParam> {

    override suspend fun collect(collector: FlowCollector<EditEffectItem.EffectParam>) {
        mutableStateFlow.collect(FaceListFilter(collector))
    }
}
