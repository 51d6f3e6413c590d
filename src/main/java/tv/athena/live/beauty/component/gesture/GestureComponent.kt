/*
 * Registers the gesture effect component. It declares the gesture permission, builds its view
 * model, and serves one lazily created GestureComponentApiImpl as both the public API and the
 * registered inner API. getDataProvider supplies the panel entry for gestures, unless the sort
 * state marks gesture as blacklisted, in which case no entry is shown.
 */
package tv.athena.live.beauty.component.gesture

import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.gesture.api.IGestureComponentApi
import tv.athena.live.beauty.component.gesture.api.inner.IInnerGestureComponentApi
import tv.athena.live.beauty.core.api.bean.RedPoint
import unnamed.BeautyBaseComponent
import unnamed.EventDispatcher
import unnamed.GestureComponentApiImpl
import unnamed.GestureItemHandler
import unnamed.ItemWrapper
import unnamed.ResourceUtils
import unnamed.IComponentViewModel

@ComponentRegister
class GestureComponent : BeautyBaseComponent<IGestureComponentApi,
        IInnerGestureComponentApi,
        GestureComponentViewModel>() {
    override fun getPermissions(): Array<String> {
        // Uses the same "gesture" string that isMagicGestureInBlackList looks for in the sort
        // state.
        return arrayOf("gesture")
    }

    override fun createApi(): IComponentApi {
        return apiImpl
    }

    override fun createViewModel(): IComponentViewModel {
        return GestureComponentViewModel()
    }

    /**
     * One instance backs both API factories, so the public and inner APIs share state.
     */
    private val apiImpl by lazy { GestureComponentApiImpl(viewModel) }

    override fun createInnerApi(): EventDispatcher {
        return apiImpl.apply {
            apiRegistry.register(IInnerGestureComponentApi::class.java, this)
        }
    }

    override fun getDataProvider(): ItemWrapper? {
        val viewModel = this.viewModel as GestureComponentViewModel
        // Returns null, which hides the entry, when the provider's sort-state list contains
        // "gesture".
        if (viewModel.isMagicGestureInBlackList()) {
            return null
        }
        // The entry uses the gesture label, the gesture icon and the gesture red-point category,
        // and GestureItemHandler handles its clicks.
        return ItemWrapper(
            ResourceUtils.getString(R.string.thyme_gesture),
            R.drawable.svg_ic_gesture,
            2,
            RedPoint.GESTURE_CATEGORY,
            null,
            handler = GestureItemHandler(this)
        )
    }
}
