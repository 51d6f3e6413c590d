/*
 * Reports on the common service's ready flow whether Hydra has reached LoggedIn after each state
 * change; the other callbacks do nothing.
 */
package unnamed

import com.hydra.Hydra
import tv.athena.live.beauty.component.common.CommonService

class HydraStateDelegate(private val commonComponent: CommonService): Hydra.Delegate {

    override fun onStateChanged(fromState: Hydra.State, toState: Hydra.State) {
        BeautyLog.logInfo("CommonService", "onStateChanged fromState = $fromState to toState = $toState")
        // The tryEmit result is ignored, so a value the flow cannot take without suspending is not
        // retried.
        commonComponent.svcReadyState.tryEmit(toState == Hydra.State.LoggedIn)
    }

    override fun onReAuth() {
    }

    override fun onConnectionChanged(state: Hydra.ConnectionState) {
    }

    override fun onKickoff(code: Int, reason: String) {
    }

    override fun onSyncServerTimestamp(timestamp: Long) {
    }
}
