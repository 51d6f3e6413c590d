package tv.athena.live.beauty.core.api

import tv.athena.live.beauty.core.api.bean.BeautyDataReadyState

/**
 * Description : 美颜数据加载结果抛到外侧的回调
 */
interface IEffectResourceLoadResultCallback {
    /**
     * 美颜数据加载后，通过此回调通知加载结果
     */
    fun onLoadResult(result: BeautyDataReadyState)
}
