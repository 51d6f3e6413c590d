/*
 * Holds one streaming destination's settings and derives from them the name to show, the URL to
 * publish to, and whether the destination is ready to use. Every derived value goes through
 * resolvedProtocol, which treats a null protocol as RTMP. normalizePersistedFields writes these
 * defaults back into the object after loading.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.data

import androidx.annotation.DrawableRes
import androidx.annotation.Keep

@Keep
data class RtmpItemData(
    val id: String,
    val type: RtmpItemType,
    var preset: Boolean,
    var hasSetting: Boolean,
    @DrawableRes val icon: Int,
    var streamName: String,
    var streamKey: String,
    val lastUseTime: Long,
    var streamUrl: String,
    var pushState: RtmpPushState = RtmpPushState.None,
    var publishProtocol: PublishProtocol? = PublishProtocol.RTMP,
    var srtUrl: String = "",
    var srtName: String = "",
    var originalStreamUrl: String? = null,
    @DrawableRes val originalIcon: Int? = null,
    var presetPlatformId: String? = null,
    var deviceName: String? = null,
    val isRemote: Boolean = false,
    var bind: Boolean = false,
    var needAuth: Boolean = true,
    var authUrl: String = "",
    var redirectUri: String = "",
    var remoteIcon: String = "",
    var userNickName: String = "",
    val noSetting: Boolean = false,
    val settingModify: Boolean = false,
) {

    val displayName: String get() {
        val display = srtName.orEmpty()
        // An SRT entry with a blank SRT name falls back to streamName.
        return if (resolvedProtocol() == PublishProtocol.SRT && display.isNotBlank()) {
            display
        } else {
            streamName
        }
    }

    val liveKey: String get() {
        return if (streamKey.startsWith("/") || streamUrl.endsWith("/")) {
            "${streamUrl}${streamKey}"
        } else {
            "${streamUrl}/${streamKey}"
        }
    }

    val publishUrl: String get() {
        return when (resolvedProtocol()) {
            PublishProtocol.RTMP -> liveKey
            PublishProtocol.SRT -> srtUrl.orEmpty().trim()
        }
    }

    val isConfigured: Boolean get() {
        return when (resolvedProtocol()) {
            // RTMP needs a name, URL and key, while SRT needs only a name and URL because its URL
            // is published whole.
            PublishProtocol.RTMP -> streamName.isNotBlank() && streamUrl.isNotBlank() && streamKey.isNotBlank()
            PublishProtocol.SRT -> srtName.orEmpty().isNotBlank() && srtUrl.orEmpty().isNotBlank()
        }
    }

    // Fields may be null after deserialization of older persisted data.
    fun normalizePersistedFields(): RtmpItemData {
        // Fixes a null protocol as RTMP so later reads see a concrete value. Returns this so the
        // call can be chained after loading.
        publishProtocol = resolvedProtocol()
        srtUrl = srtUrl.orEmpty()
        srtName = srtName.orEmpty()
        return this
    }

    fun resolvedProtocol(): PublishProtocol = publishProtocol ?: PublishProtocol.RTMP
}
