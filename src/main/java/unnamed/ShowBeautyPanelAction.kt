/*
 * Item filter that shows the beauty panel with the given parameters whenever it is asked to accept
 * them, and always reports itself as accepting and enabled.
 */
package unnamed

import tv.athena.live.beauty.component.beauty.BeautyComponent
import tv.athena.live.beauty.component.beauty.BeautyComponentApiImpl

/**
 * 展示美颜面板功能
 */
class ShowBeautyPanelAction(private val component: BeautyComponent) : ItemFilter {

    override fun accepts(params: PanelShowParams): Boolean {
        component.apiImpl.showPanel(params)
        return true
    }

    override fun isEnable(): Boolean {
        return true
    }
}
