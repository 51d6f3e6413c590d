package tv.athena.live.beauty.component.history.api

import androidx.annotation.Keep
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.component.history.api.listener.ILiveStateProxy
import tv.athena.live.beauty.component.history.api.listener.IPreviewOptProxy
import unnamed.AddHistoryItemInfo
import unnamed.NameValuePair

/**
 * 美颜历史模块对外暴露的Api
 */
@Keep
interface IHistoryComponentApi : IComponentApi {

    /**
     * 添加美妆历史
     */
    fun addBeautyConfigItem(
        addHistoryItemInfo: AddHistoryItemInfo,
        result: ((Boolean) -> Unit)?
    )

    /**
     * 获取美妆历史列表大小
     */
    fun getBeautyConfigListSize(addType: Int): Int

    /**
     * 获取美妆历史面板中心view状态
     */
    fun getBeautyHistoryCenterViewState(): StateFlow<Int>

    /**
     * 获取美型配置效果截图(base64格式)
     */
    suspend fun getCurrentFaceScreenShotB64(): String?

    /**
     * 即将应用的备份配置
     */
    fun getWillApplyBackupConfig(): SharedFlow<NameValuePair>

    /**
     * 接入方实现ILiveStateProxy，通过此方法传递进来
     */
    fun setLiveStateProxy(proxy: ILiveStateProxy?)

    /**
     * 接入方实现IPreviewOptProxy，通过此方法传递进来
     */
    fun setPreviewOptProxy(proxy: IPreviewOptProxy?)
}
