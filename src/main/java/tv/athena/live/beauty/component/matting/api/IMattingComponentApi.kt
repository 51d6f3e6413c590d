/*
 * Declares what callers outside the module may do with matting, from holding render and resetting
 * to placing the take-color layout and opening the panel.
 */
package tv.athena.live.beauty.component.matting.api

import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager
import tv.athena.live.base.arch.IComponentApi
import unnamed.PanelShowParams

/**
 * 抠图模块对外暴露的Api
 */
@Keep
interface IMattingComponentApi : IComponentApi {
    fun reset()
    fun setTakeColorLayout(layout: ViewGroup, fragmentManager: FragmentManager)

    fun holdOnRender(holdOn: Boolean)

    /**
     * 显示抠图面板
     */
    fun showPanel(params: PanelShowParams): Boolean
}
