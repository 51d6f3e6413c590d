/*
 * Started once a beauty panel dialog has started: collects the engine's panel-hide event flow and
 * dismisses the dialog on each event. State loss is allowed because the event may arrive after the
 * host has saved its state.
 */
package unnamed

import androidx.fragment.app.DialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow

class HideEventCollector(
    private val flow: MutableSharedFlow<Any?>,
    private val fragment: DialogFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        flow.collect {
            fragment.dismissAllowingStateLoss()
        }
    }
}
