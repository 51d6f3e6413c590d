/*
 * Icons of the streaming platforms an RTMP item can be authorized on: the icon of a preset
 * platform, the preset icons by platform key, and the remote icons the platform auth service
 * lists, by platform id.
 */
package unnamed

object AuthorizationPlatform {
    fun getIconRes(bid: String, url: String, isDefault: Boolean) = RtmpPlatforms.getIconRes(bid, url, isDefault)

    val presetIconResIds: Map<String, Int> get() = RtmpPlatforms.platformIconIds

    val iconUrls: Map<String?, String?>
        get() = AuthServices.platformAuth()?.getCurrentPlatformAuthInfo().orEmpty().associate { it.id to it.icon }
}
