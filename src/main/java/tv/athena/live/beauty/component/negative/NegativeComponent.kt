/*
 * Registers the negative-feedback component with the beauty framework. One lazily built
 * NegativeComponentApiWrapper serves as both its public API and its inner event-dispatching API,
 * and the component's state lives in a new NegativeComponentViewModel.
 */
package tv.athena.live.beauty.component.negative

import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.component.negative.api.INegativeComponentApi
import tv.athena.live.beauty.component.negative.api.inner.IInnerNegativeComponentApi
import unnamed.BeautyBaseComponent
import unnamed.EventDispatcher
import unnamed.IComponentViewModel
import unnamed.NegativeComponentApiWrapper

@Suppress("unused")
@ComponentRegister
class NegativeComponent : BeautyBaseComponent<INegativeComponentApi, EventDispatcher, NegativeComponentViewModel>() {

    private val apiImpl: NegativeComponentApiWrapper by lazy {
        NegativeComponentApiWrapper(viewModel)
    }

    override fun createApi(): IComponentApi = apiImpl

    override fun createInnerApi(): EventDispatcher? {
        // Other components can then look up this same wrapper through apiRegistry by
        // IInnerNegativeComponentApi.
        return apiImpl.also { apiRegistry.register(IInnerNegativeComponentApi::class.java, it) }
    }

    override fun createViewModel(): IComponentViewModel = NegativeComponentViewModel()

}
