package tv.athena.live.beauty.component.history.api.inner

import android.net.Uri
import tv.athena.live.beauty.component.history.api.listener.ILiveStateProxy
import unnamed.EventDispatcher
import unnamed.PanelShowParams

/**
 * 美颜历史模块内部使用的接口
 */
interface IInnerHistoryComponentApi : EventDispatcher {

    /**
     * 当前用户直播状态
     */
    fun getILiveStateProxy(): ILiveStateProxy?

    /**
     * 显示面板
     */
    fun showPanel(param: PanelShowParams)

    /**
     * 应用加密导入的美妆配置
     */
    fun applyEncryptedImportBeautyConfig(uri: Uri)
}
