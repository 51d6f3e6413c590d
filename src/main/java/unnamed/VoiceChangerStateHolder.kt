/*
 * Owns the voice changer UI state as a single immutable value in a state flow and exposes it
 * read-only, while two methods swap in modified copies. It starts with no effect selected or
 * applied, audition idle and zero recording time. Both updates retry a compare-and-set loop, so
 * concurrent callers never overwrite each other's changes.
 */
package unnamed

import com.yy.yycampro.home.main.voicechanger.VoiceChangerAuditionState
import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect
import com.yy.yycampro.home.main.voicechanger.VoiceChangerUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class VoiceChangerStateHolder(
    isLiving: Boolean,
    isVip: Boolean
) {
    private val stateFlow = MutableStateFlow(
        VoiceChangerUiState(
            selectedId = VoiceChangerEffect.NONE.id,
            appliedId = VoiceChangerEffect.NONE.id,
            audition = VoiceChangerAuditionState.IDLE,
            recordMillis = 0L,
            isLiving = isLiving,
            isVip = isVip
        )
    )

    val publicState: StateFlow<VoiceChangerUiState> = stateFlow.asStateFlow()

    /**
     * Selects the effect, sets audition to recorded or idle, and resets recording time to zero.
     */
    fun updateAuditionState(effect: VoiceChangerEffect, recorded: Boolean) {
        while (true) {
            val s = stateFlow.value
            val r = stateFlow.compareAndSet(
                s,
                s.copy(
                    selectedId = effect.id,
                    audition = if (recorded) VoiceChangerAuditionState.RECORDED else VoiceChangerAuditionState.IDLE,
                    recordMillis = 0L
                )
            )
            if (r) {
                break
            }
        }
    }

    /**
     * Changes only appliedId and leaves the selection and audition as they were.
     */
    fun selectEffect(effect: VoiceChangerEffect) {
        while (true) {
            val s = stateFlow.value
            val r = stateFlow.compareAndSet(
                s,
                s.copy(appliedId = effect.id)
            )
            if (r) {
                break
            }
        }
    }
}
