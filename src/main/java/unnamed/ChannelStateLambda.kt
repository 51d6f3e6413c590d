package unnamed

import com.hydra.Hydra
import com.yy.yycampro.home.main.HomeViewModel
import tv.athena.klog.api.KLog

/** Logs the Hydra channel state for the home screen, which mirrors the state flow itself. */
class ChannelStateLambda(val viewModel: HomeViewModel, val kind: Int) : HydraStateListener {
    override fun onStateChanged(state: Hydra.State) {
        KLog.i("HomeViewModel", "hydra change $state")
    }
}
