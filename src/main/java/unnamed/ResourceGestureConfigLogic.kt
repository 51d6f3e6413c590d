/*
 * State of a resource's trigger config panel: the gesture events that trigger it, the delay and
 * the show time (ms), and whether anything changed since the panel was filled. Messages about the
 * save go out on events.
 */
package unnamed

import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ResourceGestureConfigLogic(val scope: CoroutineScope) {
    data class State(
        val selectedEvents: Set<String> = emptySet(),
        val delayMs: Int = 0,
        val showTimeMs: Int = 0,
        val hasChanges: Boolean = false
    )

    val state = MutableStateFlow(State())

    val stateFlow: StateFlow<State> get() = state

    val events = MutableSharedFlow<UiMessage>()

    var resourceType: ResourceType? = null

    var resourceItem: ResourceItem? = null

    /** Back to no trigger events and no delay or show time, as a change to save. */
    fun clearState() {
        state.value = State(hasChanges = true)
    }
}
