/*
 * Returns a new ServerEffect for the item with id 1000059 and key "Sharpen", with its title read
 * from string resources on each call.
 */
package tv.athena.live.beauty.ui.business.effect.data

import tv.athena.live.beauty.core.tempdata.ServerEffect
import unnamed.ResourceUtils

internal object LocalClearTopicInit : () -> ServerEffect {
    override fun invoke(): ServerEffect {
        return ServerEffect(1000059, 0, "", "", "", "", "", ResourceUtils.getString(2131886788), "", "", "", "", 3, "",
            "Sharpen", true, 2131230844, 2131230845, "", useType = 0)
    }
}
