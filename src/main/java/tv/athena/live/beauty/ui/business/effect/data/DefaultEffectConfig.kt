package tv.athena.live.beauty.ui.business.effect.data

import tv.athena.live.beauty.core.tempdata.ServerEffect

/**
 * The local fallback topics used before the server's effect data arrives, each built once by its
 * Local*Init object.
 */
object DefaultEffectConfig {
    val CLEAR_TOPIC_D0: ServerEffect by lazy(LocalClearTopicInit)
    val PART_LIGHT_SKIN_TOPIC_D0: ServerEffect by lazy(LocalPartLightServerEffectInit)
    val SKIN_TOPIC_D0: ServerEffect by lazy(LocalSkinTopicInit)
    val SOFT_OPACITY_TOPIC_D0: ServerEffect by lazy(LocalSoftOpacityTopicInit)
}
