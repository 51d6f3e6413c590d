package tv.athena.live.beauty.component.beauty.api

import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleCoroutineScope

import tv.athena.live.base.arch.IComponentApi

import unnamed.PanelShowParams

/**
 * 美颜类的通用接口注册
 */
@Keep
interface IBeautyComponentApi : IComponentApi {

    ///////////////////////////////////////////////////////////////////////////
    // 获取美颜组件的主面板
    ///////////////////////////////////////////////////////////////////////////
    /**
     * display main panel ui
     */
    val beautyEffectFragment: Fragment

    ///////////////////////////////////////////////////////////////////////////
    // 供外部显示或者隐藏面板
    ///////////////////////////////////////////////////////////////////////////
    /**
     * show private panel
     */
    fun showPanel(params: PanelShowParams): Boolean

    /**
     * resetEffect
     */
    suspend fun resetEffect()

    /**
     * 恢复云函数/默认的美颜配置
     */
    suspend fun parseUserConfig()

    /**
     * 组件启动/销毁
     */
    @Deprecated("use singletonOnStart and singletonOnDestroy")
    fun resetStatistics()

    ///////////////////////////////////////////////////////////////////////////
    // 用于外部临时控制美颜所有视频编码中间件是否render
    ///////////////////////////////////////////////////////////////////////////
    fun holdOnComponentAllRender(holdOn: Boolean)

    ///////////////////////////////////////////////////////////////////////////
    // 业务侧新手引导完成后，通知美颜组件
    ///////////////////////////////////////////////////////////////////////////

    fun noticeBizNewGuideFinish(fragmentManager: FragmentManager, lifecycleScope: LifecycleCoroutineScope)

    ///////////////////////////////////////////////////////////////////////////
    // stylish
    ///////////////////////////////////////////////////////////////////////////

    fun isStylishMakeUpInBlackList(): Boolean
}
