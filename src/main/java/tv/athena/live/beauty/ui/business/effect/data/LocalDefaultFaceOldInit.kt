/*
 * Builds the same local default face item as LocalDefaultFaceInit (id -10086, url "local_url"),
 * except that its md5 is "old_local_md5", so the two can be told apart only by md5.
 */
package tv.athena.live.beauty.ui.business.effect.data

import tv.athena.live.beauty.core.tempdata.ServerEffect
import unnamed.EffectPaths
import unnamed.ResourceUtils

internal object LocalDefaultFaceOldInit : () -> ServerEffect {
    override fun invoke(): ServerEffect {
        val skinRootDir = EffectPaths.skinRootDir
        val title = ResourceUtils.getString(2131886783)
        return ServerEffect(-10086, 0, "", "", "local_url", "", "", title, "old_local_md5", "", "", "", 0, "", "",
            false, 2131230846, 2131230847, "", useType = 0)
    }
}
