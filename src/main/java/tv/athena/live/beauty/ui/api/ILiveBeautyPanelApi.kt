/*
 * Defines how callers drive the beauty panel: show it with PanelShowParams, hide it, ask whether
 * it is shown, and register one event handler. Four members are deprecated, and two of them name
 * their replacement.
 */
package tv.athena.live.beauty.ui.api

import android.graphics.RectF
import androidx.fragment.app.Fragment
import unnamed.PanelShowParams

interface ILiveBeautyPanelApi {

    fun show(panelShowParams: PanelShowParams)

    fun hide()

    fun isPanelShown(): Boolean

    fun setLiveBeautyPanelEventHandler(handler: ILiveBeautyPanelEventHandler?)

    @Deprecated("废弃了，别用了...")
    fun setEffectEditAreaInPreview(rect: RectF)

    @Deprecated("请使用IBeautyComponentApi.getBeautyEffectFragment()替换")
    fun getBeautyEffectFragment(): Fragment

    @Deprecated("废弃了，别用了...")
    fun setEffectEditForbid(isForbid: Boolean)

    @Deprecated(message = "换成ILiveBeautyService.setEffectHoldOn")
    fun setGestureForbid(isForbid: Boolean, reason: String?)
}
