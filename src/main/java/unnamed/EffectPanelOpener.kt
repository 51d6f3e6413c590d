/*
 * An always-enabled ItemFilter. Each accepts call opens the effect panel with the given params and
 * reports acceptance; the component api must be an EffectComponentApiImpl or the cast throws.
 */
package unnamed

import tv.athena.live.beauty.component.effect.EffectComponent
import tv.athena.live.beauty.component.effect.EffectComponentApiImpl

class EffectPanelOpener(val effectComponent: EffectComponent) : ItemFilter {
    override fun isEnable(): Boolean {
        return true
    }

    override fun accepts(panel: PanelShowParams): Boolean {
        (effectComponent.getApi() as EffectComponentApiImpl).showPanel(panel)
        return true
    }
}
