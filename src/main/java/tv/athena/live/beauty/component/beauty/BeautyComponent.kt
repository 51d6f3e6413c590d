/*
 * Registers the beauty feature as a component whose public and inner APIs are one lazily built
 * BeautyComponentApiImpl wrapped around the component's view model. The base class calls back into
 * it for the panel entry item, the preview overlay, permissions and data reloading. Each of those
 * hands the work to the view model or passes the component itself to a helper.
 */
package tv.athena.live.beauty.component.beauty

import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.beauty.R
import tv.athena.live.beauty.core.api.bean.BeautyDataReadyState
import tv.athena.live.beauty.component.beauty.api.IBeautyComponentApi
import tv.athena.live.beauty.component.beauty.api.inner.IInnerBeautyComponentApi
import unnamed.BeautyBaseComponent
import unnamed.BeautyFragmentProxy
import unnamed.BeautyLog
import unnamed.ItemWrapper
import unnamed.PreviewOverlay
import unnamed.ResourceUtils
import unnamed.ShowBeautyPanelAction

@ComponentRegister
class BeautyComponent : BeautyBaseComponent<IBeautyComponentApi, IInnerBeautyComponentApi, BeautyComponentViewModel>() {

	/**
	 * Built on first access and then reused, so getComponentApi and getInnerApi always return the
	 * same instance bound to the same viewModel.
	 */
	val apiImpl by lazy {
		BeautyComponentApiImpl(viewModel)
	}

	override fun createApi(): IBeautyComponentApi? = apiImpl

	override fun createInnerApi(): IInnerBeautyComponentApi? {
		val api = apiImpl
		// The inner api is registered each time it is requested
		apiRegistry.register(IInnerBeautyComponentApi::class.java, api)
		return api
	}

	override fun createViewModel(): BeautyComponentViewModel = BeautyComponentViewModel()

	/**
	 * The user data manager is set up only when the view model has a userScope, while
	 * onInitDataReloaded runs in every case, after that step.
	 */
	override fun afterReloadInitData() {
		BeautyLog.logInfo("BeautyComponentViewModel", "[afterReloadInitData]")
		BeautyLog.logInfo("BeautyComponentViewModel", "[updateUserOvoDataManage]")
		viewModel.userScope?.let {
			viewModel.createEffectManage(it)
		}
		viewModel.parseUserConfig()
	}

	override fun getPermissions(): Array<String>? {
		return arrayOf("flat", "filter", "skin")
	}

	override fun getDataProvider(): ItemWrapper {
		return ItemWrapper(
			ResourceUtils.getString(R.string.beauty_item_name),
			R.drawable.beauty_icon_enable_beauty, 0, null, "beauty", ShowBeautyPanelAction(this)
		)
	}

	override fun createPreviewOverlay(): PreviewOverlay {
		return BeautyFragmentProxy(this)
	}

	override suspend fun reloadUnReadyData(): BeautyDataReadyState.BeautyDataReadyResult {
		return viewModel.reloadComponentUnreadyInitData()
	}

	override fun toString(): String {
		return "BeautyComponent"
	}
}
