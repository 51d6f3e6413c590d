/*
 * Publishes each negative-feedback identification (blur, orientation score, face position) into
 * the repository's identifyResult. The identifier reuses one mutable data object for every frame,
 * so a copy is published; otherwise the state flow would hold a value that changes under it and
 * never see a new one.
 */
package unnamed

import tv.athena.live.beauty.ui.negativefeedback.NegativeFeedbackRepository
import tv.athena.live.videoeffect.api.identifier.negative.INegativeFeedbackListener

class NegativeIdentifyListener(
    private val repository: NegativeFeedbackRepository
) : INegativeFeedbackListener {
    override fun onIdentifyNegativeFeedback(data: INegativeFeedbackListener.NegativeFeedbackData) {
        repository.identifyResult.value = data.copy()
    }
}
