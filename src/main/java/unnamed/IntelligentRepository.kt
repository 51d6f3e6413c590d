/*
 * Keeps the latest calculated face effect, a loading flag, a calculation value and the selected
 * sex in state flows, and each setter logs before it emits.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

class IntelligentRepository(scope: CoroutineScope) {

    companion object {
        const val TAG = "IntelligentRepository"
    }

    private val effectFlow = MutableStateFlow<FaceEffect?>(null)

    private val loadingFlow = MutableStateFlow(false)

    val calculateFlow = MutableStateFlow<Any?>(null)


    fun applyCalculateEffect(effect: FaceEffect) {

        BeautyLog.logInfo(TAG, "[applyIntelligentCalculateEffect] $effect")
        // A StateFlow ignores an effect equal to the current one, so collectors see no repeat.
        effectFlow.tryEmit(effect)
    }

    /**
     *
     * @param isMan true 男 false 女
     */
    fun selectSex(isMan: Boolean?) {

        BeautyLog.logInfo(TAG, "[selectSex] isMan:$isMan")
        // Encodes true as 1 and false as 2, and passes null through as no selection.
        sexFlow.tryEmit(
            isMan?.let {
                if (it) {
                    1
                } else {
                    2
                }
            }
        )
    }

    var selectedSex: Int? = null

    internal val sexFlow = MutableStateFlow<Int?>(null)
}
