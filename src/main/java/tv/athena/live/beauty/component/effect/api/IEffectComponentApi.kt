/*
 * Declares the public API a host uses to drive the effect component: open the prop settings panel
 * with given parameters, pause or resume rendering, reset it, and reach an optional external
 * effect handler.
 */
package tv.athena.live.beauty.component.effect.api

import androidx.annotation.Keep
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.ui.api.IExternalEffectHandler
import unnamed.PanelShowParams

@Keep
interface IEffectComponentApi : IComponentApi {

    /**
     * 打开 官方特效 道具设置面板
     *
     * params: [PanelShowParams]
     */
    fun showPanel(params: PanelShowParams): Boolean

    /**
     * 暂停/恢复渲染
     */
    fun holdOnRender(holdOn: Boolean)

    /**
     * reset to init state
     */
    @Deprecated("use singletonOnStart and singletonOnDestroy")
    fun reset()

    val externalEffectHandler: IExternalEffectHandler?
}
