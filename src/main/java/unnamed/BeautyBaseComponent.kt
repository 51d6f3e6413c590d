/*
 * Base for beauty view-model components, supplying empty defaults that subclasses may override. By
 * default there are no permissions, no data provider and no data store, and reloading reports
 * ready without doing any work. initDataComponent logs, then asks the component view model to
 * initialize its data, doing nothing when that view model is null. toString gives the concrete
 * subclass's simple name, which the log lines embed.
 */
package unnamed

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.api.ILiveBeautyService
import tv.athena.live.beauty.component.common.touch.PreviewTouchLayout
import tv.athena.live.beauty.core.api.bean.BeautyDataReadyState

abstract class BeautyBaseComponent<API : IComponentApi,
        InnerAPI : EventDispatcher, VM : BaseComponentViewModel<*>>(): ViewModelComponent<API, InnerAPI, VM>(),
        PreviewContainerListener {
    /**
     * 初始数据重新加载完成后调用，默认无
     */
    open fun afterReloadInitData() {
    }

    /** Set through setBeautyService. */
    var beautyService: ILiveBeautyService? = null
        private set

    /** The user the component last heard of; a change reaches the view model with the one before. */
    private var uid: Long? = null

    fun onUpdateUid(newUid: Long?) {
        val oldUid = uid
        uid = newUid
        viewModel?.onUserChange(oldUid, newUid)
    }

    fun setBeautyService(service: ILiveBeautyService) {
        beautyService = service
    }

    override fun toString(): String {
        return this::class.java.simpleName
    }

    /**
     * 返回所需权限，默认无
     */
    open fun getPermissions() : Array<String>? {
        return null
    }


    /**
     * 返回数据提供器
     */
    open fun getDataProvider() : ItemWrapper? {
        return null
    }


    /**
     * 对应的数据存储类
     */
    open fun createPreviewOverlay(): PreviewOverlay? {
        return null
    }

    private var previewOverlay: PreviewOverlay? = null

    override val priority: Int
        get() = previewOverlay?.order ?: 0

    /**
     * 预览容器就绪时挂上该组件的预览层
     */
    override fun onPreviewContainerPrepare(layout: ViewGroup, fragmentManager: FragmentManager, touchLayout: PreviewTouchLayout) {
        previewOverlay = previewOverlay ?: createPreviewOverlay()
        previewOverlay?.attach(layout, fragmentManager, touchLayout)
    }

    override fun onPreviewContainerRelease(touchLayout: PreviewTouchLayout) {
        previewOverlay?.destroy()
        previewOverlay = null
    }

    /**
     * 通过 [VM] 初始化数据组件
     */
    suspend fun initDataComponent(){
        BeautyLog.logInfo("BeautyBaseComponent", "[$this][initDataComponentHandle]")
        viewModel?.initDataComponentHandle()
    }

    /**
     * 重新加载未就绪的数据，默认直接返回已就绪
     */
    open suspend fun reloadUnReadyData() : BeautyDataReadyState.BeautyDataReadyResult? {
        BeautyLog.logInfo("BeautyBaseComponent", "[$this][reloadComponentUnReadyInitData]")
        return BeautyDataReadyState.BeautyDataReadyResult.Readied
    }

    companion object
}
