package unnamed

import tv.athena.live.beauty.component.gesture.GestureComponent
import tv.athena.live.beauty.component.gesture.api.IGestureComponentApi

/**
 * The gesture entry of the beauty panel: always enabled, it opens the gesture panel.
 */
class GestureItemHandler(private val component: GestureComponent) : ItemFilter {
    override fun isEnable(): Boolean = true

    override fun accepts(panelParams: PanelShowParams): Boolean {
        (component.getApi() as IGestureComponentApi).showPanel(panelParams)
        return true
    }
}
