/*
 * Public gesture component API: opens the gesture panel with given show parameters and holds
 * rendering on or off.
 */
package tv.athena.live.beauty.component.gesture.api

import androidx.annotation.Keep
import tv.athena.live.base.arch.IComponentApi
import unnamed.PanelShowParams

@Keep
interface IGestureComponentApi : IComponentApi {

    fun showPanel(param: PanelShowParams)

    fun holdOnRender(holdOn: Boolean)

}
