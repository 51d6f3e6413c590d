/*
 * Forwards the public and inner history API calls to HistoryComponentViewModel. Setters store the
 * preview and live-state proxies on the view model. Config actions delegate to the view model's
 * coroutine-based methods. The flows exposed here are the view model's own flows, not copies.
 * showPanel builds a new history dialog fragment bound to the component's manager and the same
 * view model.
 */
package tv.athena.live.beauty.component.history

import android.net.Uri
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.component.history.api.IHistoryComponentApi
import tv.athena.live.beauty.component.history.api.inner.IInnerHistoryComponentApi
import tv.athena.live.beauty.component.history.api.listener.ILiveStateProxy
import tv.athena.live.beauty.component.history.api.listener.IPreviewOptProxy
import tv.athena.live.beauty.component.ui.newui.effect.history.BeautyHistoryDialogViewPageFragment
import tv.athena.live.beauty.component.ui.newui.effect.utils.getCurrentScreenShotB64
import unnamed.NameValuePair
import unnamed.AddHistoryItemInfo
import unnamed.BeautyLog
import unnamed.Event
import unnamed.PanelShowParams

/**
 * Api的真正实现类
 */
internal class HistoryComponentApiImpl(private val viewModel: HistoryComponentViewModel) : IHistoryComponentApi, IInnerHistoryComponentApi
{
    override fun setPreviewOptProxy(proxy: IPreviewOptProxy?) {
        BeautyLog.logInfo("HistoryComponentApiImpl", "setPreviewOptProxy:$proxy")
        viewModel.previewOptProxy = proxy
    }

    // Returns the view model's addEventFlow under another name, so collectors here see the same
    // events as that flow.
    override fun getWillApplyBackupConfig(): SharedFlow<NameValuePair> = viewModel.willApplyBackupFlow

    override fun applyEncryptedImportBeautyConfig(uri: Uri) {
        viewModel.applyEncryptedImportBeautyConfig(uri)
    }

    override suspend fun getCurrentFaceScreenShotB64(): String? {
        return getCurrentScreenShotB64(viewModel.faceEffect)
    }

    override fun addBeautyConfigItem(info: AddHistoryItemInfo, callback: ((Boolean) -> Unit)?) {
        BeautyLog.logInfo("HistoryComponentApiImpl", "addBeautyConfigItem:$info")
        viewModel.addBeautyConfigItem(info, callback)
    }

    // addType 0 counts auto items and 1 counts manual items; any other value, or a missing
    // repository, gives 0.
    override fun getBeautyConfigListSize(addType: Int): Int {
        return viewModel.getBeautyConfigListSize(addType)
    }

    override fun setLiveStateProxy(proxy: ILiveStateProxy?) {
        BeautyLog.logInfo("HistoryComponentApiImpl", "setLiveStateProxy:$proxy")
        viewModel.liveStateProxy = proxy
    }

    // Does nothing when no fragment manager is supplied. Otherwise it shows a fresh fragment on
    // every call under a fixed tag; the manager passed in may be null if no component is attached.
    override fun showPanel(param: PanelShowParams) {
        val fp = param.fragmentManager
        if (fp != null) {
            val manager = viewModel.component?.manager
            val fragment = BeautyHistoryDialogViewPageFragment(manager,  viewModel)
            fragment.show(fp, "BeautyHistoryDialogViewPageFragment")
        }
    }

    // Always returns false; this implementation handles no events.
    override fun dispatchEvent(event: Event): Boolean {
        return false
    }

    // Mirrors indexFlow, which starts at 0.
    override fun getBeautyHistoryCenterViewState(): StateFlow<Int> = viewModel.indexFlow

    override fun getILiveStateProxy(): ILiveStateProxy? = viewModel.liveStateProxy

}
