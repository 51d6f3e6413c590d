/*
 * Holds gesture-configuration UI state in a StateFlow that readers observe read-only, alongside a
 * SharedFlow for one-off events; clearState empties the selected events and marks the state dirty
 * with confirm enabled.
 */
package unnamed

import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 手势配置状态持有者
 */
class ResourceStateHolder(
    private val scope: CoroutineScope,
) {
    private val _state = MutableStateFlow(GestureConfigUiState(0L, emptySet(), 0, 0, false, false))
    val stateFlow = _state.asStateFlow()

    // 资源信息
    private var resourceType: ResourceType? = null
    private var resourceItem: ResourceItem? = null

    // 事件流
    private val _events = MutableSharedFlow<Any>()
    /**
     * With no replay or buffer, values emitted here reach only current collectors, and emit waits
     * until each of them has taken the value.
     */
    val eventsFlow = _events.asSharedFlow()

    fun clearState() {
        _state.update {
            it.copy(
                selectedEvents = emptySet(),
                isDirty = true,
                isConfirmEnabled = true
            )
        }
    }
}
