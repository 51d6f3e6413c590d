/*
 * Adds the emoji/effect entry to the beauty panel and ties it to its view model. One lazily built
 * EffectComponentApiImpl serves as both the public component API and the inner event dispatcher.
 * It is also registered in the registry under the inner interface. After init data reloads, user
 * config is parsed at once and the rest of the reload runs in the user coroutine scope. The panel
 * item opens through EffectPanelOpener, and previews are drawn by EffectPreviewElementManager.
 */
package tv.athena.live.beauty.component.effect

import kotlinx.coroutines.launch
import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.effect.api.IEffectComponentApi
import tv.athena.live.beauty.component.effect.api.inner.IInnerEffectComponentApi
import tv.athena.live.beauty.core.api.bean.RedPoint
import unnamed.BeautyBaseComponent
import unnamed.EventDispatcher
import unnamed.ItemWrapper
import unnamed.PreviewOverlay
import unnamed.ResourceUtils
import unnamed.IComponentViewModel
import unnamed.BeautyLog
import unnamed.EffectPanelOpener
import unnamed.EffectPreviewElementManager

@ComponentRegister
class EffectComponent() : BeautyBaseComponent<IEffectComponentApi, IInnerEffectComponentApi, EffectComponentViewModel>() {

    /**
     * Lazy so both factory methods hand out the same instance, and viewModel is only read the
     * first time either factory runs.
     */
    private val apiImpl: EffectComponentApiImpl by lazy {
        EffectComponentApiImpl(viewModel)
    }

    override fun createApi(): IComponentApi {
        return apiImpl
    }

    override fun createInnerApi(): EventDispatcher {
        // The registry entry exists only once this runs, so lookups of the inner interface fail
        // before the base class calls createInnerApi.
        apiRegistry.register(IInnerEffectComponentApi::class.java, apiImpl)
        return apiImpl
    }

    override fun createViewModel(): IComponentViewModel {
        return EffectComponentViewModel()
    }

    override fun afterReloadInitData() {
        with(viewModel) {
            BeautyLog.logDebug("EffectComponentViewModel", "[afterReloadInitData]")
            // Runs before the coroutine starts, so the rebuilt effect manager always sees the freshly
            // parsed config.
            parseUserConfig()
            // If userScope is null, the effect manager is not rebuilt and nothing is logged.
            userScope?.launch {
                initDataComponentHandle()
            }
        }
    }

    override fun getPermissions(): Array<String> = arrayOf("expression", "dance", "effect")

    override fun getDataProvider(): ItemWrapper? = ItemWrapper(
        name = ResourceUtils.getString(R.string.beauty_ui_item_emoji_kind),
        iconResId = R.drawable.beauty_ui_ic_cosmetics_emoji,
        index = 1,
        redPoint = RedPoint.EMOJI_CATEGORY,
        sbField = "effect",
        handler = EffectPanelOpener(this)
    )

    override fun createPreviewOverlay(): PreviewOverlay? = EffectPreviewElementManager(this)

    override fun toString() = "EffectComponent"
}
