/*
 * Registers the camera focus component with the framework and wires its parts together: a view
 * model, a focus element manager used as the preview overlay, and one lazily created
 * FocusComponentImpl that serves as both the public API and the inner event dispatcher.
 */
package tv.athena.live.beauty.component.focus

import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.component.preview.api.IFocusComponentApi
import tv.athena.live.beauty.component.preview.api.inner.IInnerFocusComponentApi
import unnamed.BeautyBaseComponent
import unnamed.EventDispatcher
import unnamed.FocusComponentImpl
import unnamed.FocusElementManager
import unnamed.PreviewOverlay
import unnamed.IComponentViewModel

@ComponentRegister
class FocusComponent : BeautyBaseComponent<IFocusComponentApi, IInnerFocusComponentApi, FocusComponentViewModel>() {
    override fun createApi(): IComponentApi {
        return apiImpl
    }

    override fun createViewModel(): IComponentViewModel {
        return FocusComponentViewModel()
    }

    override fun createPreviewOverlay(): PreviewOverlay {
        return FocusElementManager(this)
    }


    /**
     * This one lazy instance backs both createComponentApi and createInnerApi, so the public and
     * inner APIs share state.
     */
    private val apiImpl by lazy { FocusComponentImpl(viewModel) }

    override fun createInnerApi(): EventDispatcher {
        // Registers the same instance under the inner interface so other components can look it up
        // by class.
        return apiImpl.apply {
            apiRegistry.register(IInnerFocusComponentApi::class.java, this)
        }
    }
}
