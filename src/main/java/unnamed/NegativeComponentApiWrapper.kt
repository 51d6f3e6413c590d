/*
 * Exposes a NegativeComponentViewModel through both negative-component APIs. Event dispatch is
 * declined by always returning false. The dev-config flag writes straight to the view model, and
 * reads return its state flow.
 */
package unnamed

import kotlinx.coroutines.flow.StateFlow

import tv.athena.live.beauty.component.negative.NegativeComponentViewModel
import tv.athena.live.beauty.component.negative.api.INegativeComponentApi
import tv.athena.live.beauty.component.negative.api.inner.IInnerNegativeComponentApi

internal class NegativeComponentApiWrapper(val vm: NegativeComponentViewModel) : INegativeComponentApi, IInnerNegativeComponentApi {
    /**
     * Always returns false, whatever the event.
     */
    override fun dispatchEvent(e: Event): Boolean {
        return false
    }

    override fun enableDevConfigCollect(enabled: Boolean) {
        vm.debugEnabled = enabled
    }

    override fun getCurDevConfig(): StateFlow<String> {
        return vm.devConfigState
    }
}
