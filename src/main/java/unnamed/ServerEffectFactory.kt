/*
 * Builds the empty default ServerEffect that local fallback data starts from: id 0, empty strings
 * and no expandJson; every call returns a new instance.
 */
package unnamed

import tv.athena.live.beauty.core.tempdata.ServerEffect

object ServerEffectFactory {
    @JvmStatic
    fun createDefault(): ServerEffect = ServerEffect(
        id = 0, orderNo = 0, thumb = "", selectedThumb = "", url = "", url2 = "", auditSerialNo = "",
        name = "", md5 = "", md52 = "", filterType = "", displaySupport = "", operationType = 0,
        normalThumb = "", topicName = "", expandJson = null, useType = 0
    )
}
