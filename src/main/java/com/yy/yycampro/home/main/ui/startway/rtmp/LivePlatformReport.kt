/*
 * Platform codes for live reports: a known platform reports its place in RtmpPlatforms' list
 * (from 1), any other target 0.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp

import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData
import java.util.Locale
import unnamed.RtmpPlatforms

object LivePlatformReport {
    fun getPlatformCode(platform: String): Int =
        RtmpPlatforms.platformIconIds.keys.indexOf(platform.lowercase(Locale.ROOT)) + 1

    /** The targets' codes joined with commas, e.g. "4,0". */
    fun platformsOf(targets: List<RtmpItemData>): String =
        targets.joinToString(",") { getPlatformCode(it.presetPlatformId ?: it.id).toString() }
}
