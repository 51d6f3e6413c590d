package tv.athena.live.beauty.ui.business.effect.data

import tv.athena.live.beauty.core.tempdata.ServerEffect
import unnamed.ServerEffectFactory

/**
 * The local fallback topics used before the server's effect data arrives. No default effect
 * package ships with this app, so each is the empty default effect.
 */
object DefaultEffectConfig {
    val CLEAR_TOPIC_D0: ServerEffect get() = ServerEffectFactory.createDefault()
    val PART_LIGHT_SKIN_TOPIC_D0: ServerEffect get() = ServerEffectFactory.createDefault()
    val SKIN_TOPIC_D0: ServerEffect get() = ServerEffectFactory.createDefault()
    val SOFT_OPACITY_TOPIC_D0: ServerEffect get() = ServerEffectFactory.createDefault()
}
