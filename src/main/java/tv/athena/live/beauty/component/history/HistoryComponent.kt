/*
 * Registers the history component and wires its view model to one HistoryComponentApiImpl
 * instance. That instance serves both as the public API and as the inner API registered under
 * IInnerHistoryComponentApi.
 */
package tv.athena.live.beauty.component.history

import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.component.history.api.IHistoryComponentApi
import tv.athena.live.beauty.component.history.api.inner.IInnerHistoryComponentApi
import unnamed.BeautyBaseComponent
import unnamed.EventDispatcher
import unnamed.IComponentViewModel

@ComponentRegister
class HistoryComponent :
        BeautyBaseComponent<IHistoryComponentApi, IInnerHistoryComponentApi, HistoryComponentViewModel>() {

    /**
     * Lazy and uses viewModel!!, so the first access throws if the view model has not been created
     * yet.
     */
    private val apiImpl by lazy { HistoryComponentApiImpl(viewModel!!) }

    override fun createApi(): IComponentApi = apiImpl

    override fun createViewModel(): IComponentViewModel {
        return HistoryComponentViewModel()
    }

    override fun createInnerApi(): EventDispatcher? {
        val apiImpl = apiImpl
        // Registers the same instance as the one returned by createApi, so inner and public
        // callers share one object and one view model.
        apiRegistry.register(IInnerHistoryComponentApi::class.java, apiImpl)
        return apiImpl
    }

}
