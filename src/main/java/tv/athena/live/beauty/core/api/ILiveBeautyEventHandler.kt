package tv.athena.live.beauty.core.api

/**
 * 外部客户端实现接口，自定义的能力
 */
interface ILiveBeautyEventHandler {

    /**
     * Asks the host to change orientation; the Boolean carries the host's answer.
     */
    fun requestScreenLandScape(isLandScape: Boolean): Boolean

    /**
     * true 特效提示隐藏
     * false 特效提示正常显示
     */
    val isForceHideEffectFaceTip: Boolean
}
