/*
 * Exposes a buffered channel as a flow; receiveAsFlow hands each event to one collector only.
 */
package unnamed

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow

class EventViewModel : ViewModel() {
    val events = Channel<Any>(Channel.BUFFERED)
    val eventFlow = events.receiveAsFlow()
}
