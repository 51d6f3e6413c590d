/*
 * The "none" entry of the beauty effect lists: an effect with nothing to download or show (the
 * empty effect, id 0, is what header rows carry). Choosing it clears the effect of its kind.
 */
package unnamed

import tv.athena.live.beauty.core.tempdata.ServerEffect

object EffectDefaults {
    fun emptyEffect() = ServerEffect(
        id = 0, orderNo = 0, thumb = "", selectedThumb = "", url = "", url2 = "", auditSerialNo = "",
        name = "", md5 = "", md52 = "", filterType = "", displaySupport = "", operationType = 0,
        normalThumb = "", topicName = "", expandJson = "", useType = 0
    )

    fun isEmptyEffect(effect: ServerEffect?) =
        effect == null || effect.id == 0 || effect.url.isEmpty() && effect.localRes == 0

    fun isDefaultEffect(effect: ServerEffect?) = isEmptyEffect(effect)

    fun isNoneEffect(effect: ServerEffect?) = isEmptyEffect(effect)
}
