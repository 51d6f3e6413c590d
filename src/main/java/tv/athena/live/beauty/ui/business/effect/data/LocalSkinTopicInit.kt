/*
 * Returns the item with id 1000058 and key ComplexionBalance. Its extra JSON sets isSkinWhiteItem
 * and embeds left and right slider labels, which are read from string resources when called.
 */
package tv.athena.live.beauty.ui.business.effect.data

import tv.athena.live.beauty.core.tempdata.ServerEffect
import unnamed.ResourceUtils

internal object LocalSkinTopicInit : () -> ServerEffect {
    override fun invoke(): ServerEffect {
        val node = ServerEffect(
            1000058, 0, "", "", "", "", "", ResourceUtils.getString(2131886792), "", "", "", "", 3, "",
            "ComplexionBalance", true, 2131230850, 2131230851,
            "{\"isSkinWhiteItem\":1,\"leftSliderDesc\":\"${ResourceUtils.getString(2131886790)}\",\"rightSliderDesc\":\"${ResourceUtils.getString(2131886791)}\"}", useType = 0
        )
        return node
    }
}
