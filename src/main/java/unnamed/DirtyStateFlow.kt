/*
 * Whether the lens looks dirty, as a view of the negative-feedback results: null before the first
 * result, then true while the blur detector reports a non-zero result.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.videoeffect.api.identifier.negative.INegativeFeedbackListener

class DirtyStateFlow(
    private val source: Flow<INegativeFeedbackListener.NegativeFeedbackData?>
) : Flow<Boolean?> {
    override suspend fun collect(collector: FlowCollector<Boolean?>) {
        source.collect { data -> collector.emit(data?.let { it.fuzzyType != 0 }) }
    }
}
