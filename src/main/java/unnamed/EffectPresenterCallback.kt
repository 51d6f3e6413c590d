/*
 * Reacts to both ActivityTracker steps by calling setupNdi again on the NdiOutputConnection,
 * passing the connection's current enabled flag.
 */
package unnamed

import com.yy.yycampro.home.main.ui.startway.ndi.NdiOutputConnection

class EffectPresenterCallback(
    private val presenter: NdiOutputConnection
) : ActivityTracker.StepListener{
    override fun onAppEnterForeground() {
        presenter.setupNdi(presenter.enabled)
    }

    override fun onAppEnterBackground() {
        presenter.setupNdi(presenter.enabled)
    }
}
