/*
 * Carries the live status events (app foreground/background, channel states) to whoever collects
 * them; recent events are buffered for late collectors.
 */
package unnamed

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class StatusBus {
    private val _events = MutableSharedFlow<ReportableEvent>(replay = 16)

    val events: SharedFlow<ReportableEvent> get() = _events

    fun post(event: ReportableEvent) {
        _events.tryEmit(event)
    }

    companion object {
        val instance = StatusBus()
    }
}
