/*
 * Registers the matting component and shares one lazily made MattingComponentApiImpl between the
 * public and inner APIs. It asks for the pcyyBackground permission. On initialize it resets the
 * view model and then loads its initial data in the view model's scope. getDataProvider decides
 * whether the panel gets a matting entry, which it withholds when the config blacklists matting or
 * the screen is landscape.
 */
package tv.athena.live.beauty.component.matting

import kotlinx.coroutines.launch
import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.component.matting.api.IMattingComponentApi
import tv.athena.live.beauty.component.matting.api.inner.IInnerMattingComponentApi
import tv.athena.live.beauty.ui.bridge.commonSingleService
import unnamed.BeautyBaseComponent
import unnamed.BeautyLog
import unnamed.EventDispatcher
import unnamed.ItemWrapper
import unnamed.MattingComponentApiImpl
import unnamed.MattingEntranceClickHandler
import unnamed.ResourceUtils

@ComponentRegister
class MattingComponent :
    BeautyBaseComponent<IMattingComponentApi, IInnerMattingComponentApi, MattingComponentViewModel>() {

    val apiImpl: MattingComponentApiImpl by lazy {
        MattingComponentApiImpl(viewModel)
    }

    init {
        BeautyLog.logInfo("MattingComponent", "new MattingComponent:${this.hashCode()}")
    }

    override fun createViewModel(): MattingComponentViewModel {
        return MattingComponentViewModel()
    }

    override fun createApi(): IComponentApi {
        return apiImpl
    }

    /**
     * Each call registers apiImpl under IInnerMattingComponentApi before returning it, so the
     * inner interface can be looked up from apiRegistry.
     */
    override fun createInnerApi(): EventDispatcher? {
        // 主动注册内部接口
        apiRegistry.register(IInnerMattingComponentApi::class.java, apiImpl)
        return apiImpl
    }

    override fun getPermissions(): Array<String>? {
        return arrayOf("pcyyBackground")
    }

    override fun afterReloadInitData() {
        BeautyLog.logInfo(TAG, "[afterReloadAllInitData]")
        val viewModel = viewModel as MattingComponentViewModel

        BeautyLog.logInfo("MattingComponentViewModel", "[afterReloadInitData]")
        viewModel.parseUserConfig()
    }

    override fun getDataProvider(): ItemWrapper? {
        // A null component, provider or sort state counts as not blacklisted, since contains then
        // yields null rather than true.
        val blackList = viewModel.component?.manager?.provider?.getPublessConfigManager()?.getBlackListFlow()?.value
        BeautyLog.logInfo("MattingComponentViewModel", "isMattingInBlackList blackList:$blackList")
        if (blackList?.contains("matting") == true) {
            BeautyLog.logInfo(TAG, "[getPanelEntranceItem] isMattingInBlackList return null ")
            return null
        }
        if (commonSingleService.isLandScape()) {
            BeautyLog.logInfo(TAG, "[getPanelEntranceItem] isLandScape return null ")
            return null
        }
        // The entry carries the same "matting" key that is checked against the blacklist, plus a
        // click handler bound to this component.
        return ItemWrapper(
            ResourceUtils.getString(2131886985),
            2131231107,
            3,
            null,
            "matting",
            MattingEntranceClickHandler(this)
        )
    }

    companion object {
        private const val TAG = "MattingComponent"
    }
}
