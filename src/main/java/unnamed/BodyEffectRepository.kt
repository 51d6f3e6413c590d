/*
 * Keeps the current body effect in a state flow, with null meaning none. Each update is logged and
 * then emitted, and emitting a value equal to the current one produces nothing new.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

class BodyEffectRepository(appScope: CoroutineScope) {
    val bodyEffectFlow = MutableStateFlow<BodyEffect?>(null)

    suspend fun updateBodyEffect(bodyEffect: BodyEffect?) {
        BeautyLog.logInfo(TAG, "[updateCurBodyEffect] bodyEffect:$bodyEffect")
        bodyEffectFlow.emit(bodyEffect)
    }

    companion object {
        private const val TAG = "BodyEffectRepository"
    }
}
