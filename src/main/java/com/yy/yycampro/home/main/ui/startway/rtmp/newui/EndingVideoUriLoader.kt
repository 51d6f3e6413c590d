/*
 * Picks the ending clip that matches the current orientation and turns it into a local Uri,
 * returning null when the fragment has no context or the copy fails.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import android.net.Uri
import java.io.File
import kotlin.io.copyTo
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker

/**
 * Copies the bundled ending video from assets to the cache directory once
 * and returns it as a `file://` Uri.
 */
internal class EndingVideoUriLoader(private val fragment: NewRtmpLiveFragment) {
    suspend fun load(): Uri? {
        val ctx = fragment.context ?: return null
        // A null device support counts as portrait, so ending.mp4 is used.
        val landscape = ActivityTracker.deviceSupport?.isLandscape() == true
        val name = if (landscape) "ending_land.mp4" else "ending.mp4"
        val outFile = File(ctx.cacheDir, name)
        return try {
            // A missing or zero-length cache file is copied again, while a non-empty one is reused
            // without checking its content.
            if (!outFile.exists() || outFile.length() == 0L) {
                val tmpFile = File(ctx.cacheDir, "$name.tmp")
                ctx.assets.open(name).use { input ->
                    tmpFile.outputStream().use { output -> input.copyTo(output) }
                }
                check(tmpFile.renameTo(outFile)) { "rename ending video failed" }
            }
            Uri.fromFile(outFile)
        } catch (e: Throwable) {
            KLog.w(fragment.logTag, "ending video: copy asset failed", e)
            null
        }
    }
}
