/*
 * Whether the portrait has drifted from the frame's centre, as a view of the negative-feedback
 * results: null before the first result, then true while the face-position detector reports a
 * non-zero (corner) position.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.videoeffect.api.identifier.negative.INegativeFeedbackListener

class PortraitDeviateFlow(
    private val source: Flow<INegativeFeedbackListener.NegativeFeedbackData?>
) : Flow<Boolean?> {
    override suspend fun collect(collector: FlowCollector<Boolean?>) {
        source.collect { data -> collector.emit(data?.let { it.facePosition != 0 }) }
    }
}
