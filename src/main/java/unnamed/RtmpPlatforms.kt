/*
 * Static catalogue of streaming-platform entries and the lookups that pick an icon for them. Three
 * maps keyed by strings hold icon resources, built-in push URLs and overlay icons, and rtmpItems
 * and obsItem are prebuilt RtmpItemData entries whose URLs match platformStreamUrls. getIconRes
 * shows a platform icon only for an unedited default entry. resolveIconId matches loosely on
 * trimmed, lower-cased keys and returns null rather than a fallback.
 */
package unnamed

import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemType
import java.util.Locale
import com.yy.yycampro.home.R

object RtmpPlatforms {
    /**
     * Raw resource id that getIconRes returns whenever the default flag, bid or URL fails to
     * match; resolveIconId never uses it.
     */
    private const val DEFAULT_ICON_ID = 2131231318

    /**
     * Keyed by the same bid strings the RtmpItemData entries use; includes obs_channels, which has
     * no entry in platformStreamUrls.
     */
    val platformIconIds = mapOf(
        "wx_channels" to R.drawable.ic_wx_channels,
        "redbook" to R.drawable.ic_redbook,
        "bilibili" to R.drawable.ic_bilibili,
        "youtube" to R.drawable.ic_youtube,
        "facebook" to R.drawable.ic_facebook,
        "twitch" to R.drawable.ic_twitch,
        "soop" to R.drawable.ic_soop,
        "x_twitter" to R.drawable.ic_x_twitter,
        "obs_channels" to R.drawable.ic_obs
    )

    /**
     * getIconRes compares these exact strings, so trailing slashes and ports matter: a URL that
     * differs from its entry only by one extra trailing slash does not match.
     */
    val platformStreamUrls = mapOf(
        "wx_channels" to "rtmp://wxalivepush.weixin.qq.com/live/",
        "redbook" to "rtmp://live-push.xhscdn.com/live",
        "bilibili" to "rtmp://live-push.bilivideo.com/live",
        "youtube" to "rtmp://a.rtmp.youtube.com/live2",
        "facebook" to "rtmps://live-api-s.facebook.com:443/rtmp",
        "twitch" to "rtmp://live.twitch.tv/app/",
        "soop" to "rtmp://stream.soop.live/app/",
        "x_twitter" to "rtmp://va.pscp.tv:80/x"
    )

    /**
     * Keyed by platform name rather than bid, which is why the last key is x where the other maps
     * use x_twitter; only resolveIconId reads it, after the bid lookup misses.
     */
    val overlayIconIds = mapOf(
        "youtube" to R.drawable.ic_youtube,
        "facebook" to R.drawable.ic_facebook,
        "twitch" to R.drawable.ic_twitch,
        "soop" to R.drawable.ic_soop,
        "x" to R.drawable.ic_x_twitter
    )


    /**
     * Scan-type entry with empty URLs; callers that need another isRefresh value get a copy
     * through copyObsItem, so this shared instance is left as built.
     */
    val obsItem = RtmpItemData(
        "obs_channels",
        RtmpItemType.SCAN,
        true,
        true,
        R.drawable.ic_obs,
        "OBS",
        "",
        0,
        "",
        originalStreamUrl = "",
        originalIcon = R.drawable.ic_obs
    )

    /**
     * Mutable list shared by every user of the object; each entry passes its bid's URL from
     * platformStreamUrls as both the URL and originalStreamUrl, so getIconRes with isDefault true returns
     * that platform's own icon.
     */
    val rtmpItems = ArrayList<RtmpItemData>().apply {
        add(
            RtmpItemData(
                "wx_channels",
                RtmpItemType.Normal,
                true,
                true,
                R.drawable.ic_wx_channels,
                "微信视频号",
                "",
                0,
                "rtmp://wxalivepush.weixin.qq.com/live/",
                originalIcon = R.drawable.ic_wx_channels,
                originalStreamUrl = "rtmp://wxalivepush.weixin.qq.com/live/"
            )
        )
        add(
            RtmpItemData(
                "redbook",
                RtmpItemType.Normal,
                true,
                true,
                R.drawable.ic_redbook,
                "小红书",
                "",
                0,
                "rtmp://live-push.xhscdn.com/live",
                originalIcon = R.drawable.ic_redbook,
                originalStreamUrl = "rtmp://live-push.xhscdn.com/live"
            )
        )
        add(
            RtmpItemData(
                "bilibili",
                RtmpItemType.Normal,
                true,
                true,
                R.drawable.ic_bilibili,
                "哔哩哔哩",
                "",
                0,
                "rtmp://live-push.bilivideo.com/live",
                originalIcon = R.drawable.ic_bilibili,
                originalStreamUrl = "rtmp://live-push.bilivideo.com/live"
            )
        )
    }

    init {
        // The overseas platform entries are built here but not kept
        ArrayList<RtmpItemData>().apply {
            add(
                RtmpItemData(
                    "youtube",
                    RtmpItemType.Normal,
                    true,
                    true,
                    R.drawable.ic_youtube,
                    "YouTube",
                    "",
                    8,
                    "rtmp://a.rtmp.youtube.com/live2",
                    originalIcon = R.drawable.ic_youtube,
                    originalStreamUrl = "rtmp://a.rtmp.youtube.com/live2"
                )
            )
            add(
                RtmpItemData(
                    "facebook",
                    RtmpItemType.Normal,
                    true,
                    true,
                    R.drawable.ic_facebook,
                    "Facebook",
                    "",
                    7,
                    "rtmps://live-api-s.facebook.com:443/rtmp",
                    originalIcon = R.drawable.ic_facebook,
                    originalStreamUrl = "rtmps://live-api-s.facebook.com:443/rtmp"
                )
            )
            add(
                RtmpItemData(
                    "twitch",
                    RtmpItemType.Normal,
                    true,
                    true,
                    R.drawable.ic_twitch,
                    "Twitch",
                    "",
                    6,
                    "rtmp://live.twitch.tv/app/",
                    originalIcon = R.drawable.ic_twitch,
                    originalStreamUrl = "rtmp://live.twitch.tv/app/"
                )
            )
            add(
                RtmpItemData(
                    "soop",
                    RtmpItemType.Normal,
                    true,
                    true,
                    R.drawable.ic_soop,
                    "SOOP",
                    "",
                    4,
                    "rtmp://stream.soop.live/app/",
                    originalIcon = R.drawable.ic_soop,
                    originalStreamUrl = "rtmp://stream.soop.live/app/"
                )
            )
            add(
                RtmpItemData(
                    "x_twitter",
                    RtmpItemType.Normal,
                    true,
                    true,
                    R.drawable.ic_x_twitter,
                    "X",
                    "",
                    3,
                    "rtmp://va.pscp.tv:80/x",
                    originalIcon = R.drawable.ic_x_twitter,
                    originalStreamUrl = "rtmp://va.pscp.tv:80/x"
                )
            )
        }
    }

    fun getIconRes(bid: String, url: String, isDefault: Boolean): Int {
        // Example: bid bilibili with its exact stored URL and isDefault true passes all three
        // checks, but obs_channels always fails because platformStreamUrls has no key for it and a
        // non-null url never equals null.
        if (!isDefault || !platformIconIds.containsKey(bid) || url != platformStreamUrls[bid]) {
            return DEFAULT_ICON_ID
        }
        return platformIconIds[bid] ?: DEFAULT_ICON_ID
    }

    fun resolveIconId(bid: String?, platform: String?): Int? {
        if (bid != null) {
            // Locale.ROOT keeps lower-casing independent of the device locale, so a bid with
            // surrounding spaces or capital letters still finds its lower-case key.
            platformIconIds[bid.trim().lowercase(Locale.ROOT)]?.let { return it }
        }
        if (platform != null) {
            // Reached only when bid is null or unmatched; a platform of X becomes x and resolves
            // to the same drawable as x_twitter.
            overlayIconIds[platform.trim().lowercase(Locale.ROOT)]?.let { return it }
        }
        return null
    }
}
