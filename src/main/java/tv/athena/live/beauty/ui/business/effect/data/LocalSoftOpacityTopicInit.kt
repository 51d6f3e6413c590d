/*
 * Returns a new ServerEffect with id 110006 and key Opacity, whose extra string carries the
 * isBuffingItem flag; its title comes from string resources.
 */
package tv.athena.live.beauty.ui.business.effect.data

import tv.athena.live.beauty.core.tempdata.ServerEffect
import unnamed.ResourceUtils

internal object LocalSoftOpacityTopicInit : () -> ServerEffect {
    override fun invoke(): ServerEffect {
        return ServerEffect(
            110006, 0, "", "", "", "", "", ResourceUtils.getString(2131886793), "", "", "", "", 1, "",
            "Opacity", true, 2131230848, 2131230849, "{\"isBuffingItem\":1}", useType = 0
        )
    }
}
