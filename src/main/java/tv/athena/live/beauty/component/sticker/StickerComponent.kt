/*
 * Registers the sticker component. A lazily built StickerComponentApiImpl wraps the component's
 * view model and serves as both the public and the inner API, and the inner API is also entered in
 * apiRegistry. The component asks for the decal permission and supplies its panel entry item. That
 * item carries the sticker category label, an icon, the sticker category red point and a click
 * handler bound to this component.
 */
package tv.athena.live.beauty.component.sticker

import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.sticker.api.IStickerComponentApi
import tv.athena.live.beauty.component.sticker.api.inner.IInnerStickerComponentApi
import tv.athena.live.beauty.core.api.bean.RedPoint
import unnamed.BeautyBaseComponent
import unnamed.IComponentViewModel
import unnamed.ItemWrapper
import unnamed.ResourceUtils
import unnamed.StickerItemClickHandler

@Suppress("unused")
@ComponentRegister
class StickerComponent : BeautyBaseComponent<IStickerComponentApi, IInnerStickerComponentApi, StickerComponentViewModel>() {

    private val apiImpl: StickerComponentApiImpl by lazy {
        // Built on first access from the current viewModel, which the cast requires to be a
        // StickerComponentViewModel.
        StickerComponentApiImpl(viewModel as StickerComponentViewModel)
    }

    override fun createApi(): IComponentApi = apiImpl

    override fun createInnerApi(): IInnerStickerComponentApi? {
        return apiImpl.also { apiRegistry.register(IInnerStickerComponentApi::class.java, it) }
    }

    override fun createViewModel(): IComponentViewModel = StickerComponentViewModel()

    override fun getPermissions(): Array<String> {
        return arrayOf("decal")
    }

    override fun getDataProvider(): ItemWrapper? {
        return ItemWrapper(ResourceUtils.getString(R.string.ban_panel_sticker_category), R.drawable.alphabet_panel_sticker, 4, RedPoint.STICKER_CATEGORY, null, StickerItemClickHandler(this))
    }

    /**
     * A fixed name, so log lines do not depend on the instance.
     */
    override fun toString(): String {
        return "StickerComponent"
    }
}
