/*
 * Keeps a history component view model and can reapply its saved beauty config, and exposes an
 * integer state that starts at 0.
 */
package unnamed

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.component.history.HistoryComponentViewModel

class BeautyHistoryViewPageViewModel : ViewModel() {

    private val stateFlow : MutableStateFlow<Int> = MutableStateFlow(0)

    var config: HistoryComponentViewModel? = null

    /**
     * Returns the mutable flow itself, only typed as read-only.
     */
    val state : StateFlow<Int>
        get() = stateFlow

    fun recoverBeautyConfig() {
        BeautyLog.logInfo("BeautyHistoryViewPageViewModel", "recoverBeautyConfig called $config")
        // Does nothing while config is null.
        config?.let { it.applyBeautyConfig(it.serverConfig, false) }
    }

    object Holder {

    }

}
