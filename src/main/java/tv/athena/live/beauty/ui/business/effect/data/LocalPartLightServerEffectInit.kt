/*
 * Returns a new item with id 110009 whose serverExtra JSON sets isHighlightItem to 1. The named
 * argument leaves the remaining constructor parameters at their defaults.
 */
package tv.athena.live.beauty.ui.business.effect.data

import tv.athena.live.beauty.core.tempdata.ServerEffect
import unnamed.ResourceUtils

internal object LocalPartLightServerEffectInit : () -> ServerEffect {
    override fun invoke(): ServerEffect {
        return ServerEffect(110009, 2, "", "", "", "", "", ResourceUtils.getString(2131886789),
            "cbe3eed9b683f5330bcb875814200bf5", "", "", "", 4, "", "",
            expandJson = "{\"isHighlightItem\":1}", useType = 0
        )
    }
}
