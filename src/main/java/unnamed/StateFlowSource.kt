/*
 * StateSource backed by a nullable user state flow; elapsedTime returns the current user's uid, or
 * 0 when the flow holds null.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

class StateFlowSource : StateSource {
    @JvmField
    val stateFlow = MutableStateFlow<LoginedUser?>(null)

    override fun getStateFlow(): MutableStateFlow<LoginedUser?> {
        return this@StateFlowSource.stateFlow
    }

    override val elapsedTime: Long
        get() {
            return stateFlow.value?.uid ?: 0L
        }

    companion object
}
