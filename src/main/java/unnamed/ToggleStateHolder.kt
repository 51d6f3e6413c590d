/*
 * Holds a Boolean toggle that starts as true and is exposed only as a read-only StateFlow.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ToggleStateHolder(
    private val owner: AppCameraControllerCallbacks,
) {
    private val mutableState = MutableStateFlow(true)
    val state: StateFlow<Boolean> = mutableState.asStateFlow()

}
