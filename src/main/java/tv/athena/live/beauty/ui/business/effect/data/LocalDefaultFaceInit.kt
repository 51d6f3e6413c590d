/*
 * Builds a new ServerEffect for the local default face item on each call: fixed id -10086, url
 * "local_url", md5 "local_md5", and a title from string resources.
 */
package tv.athena.live.beauty.ui.business.effect.data

import tv.athena.live.beauty.core.tempdata.ServerEffect
import unnamed.EffectPaths
import unnamed.ResourceUtils

internal object LocalDefaultFaceInit : () -> ServerEffect {
    override fun invoke(): ServerEffect {
        val skinRootDir = EffectPaths.skinRootDir
        val title = ResourceUtils.getString(2131886783)
        return ServerEffect(-10086, 0, "", "", "local_url", "", "", title, "local_md5", "", "", "", 0, "", "",
            false, 2131230846, 2131230847, "", useType = 0)
    }
}
