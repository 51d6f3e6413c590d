/*
 * Builds a cache copy of a picked video under debug_videos in the app cache. It uses the same
 * naming and character filter as the image copy. Without a display name, the base name gets a
 * debug_video_ prefix and an .mp4 suffix.
 */
package com.yy.yycampro.home.main.ui.debug

import android.net.Uri
import com.yy.yycampro.home.main.beauty.user.BeautyLogger
import tv.athena.klog.api.KLog
import util.LogStrings
import java.io.File

// Copies the picked video into the app cache; returns its path, or null when it can't be read.
fun DebugViewFragment.importVideoUri(uri: Uri): String? {
    val context = context ?: return null
    val displayName = queryDisplayName(uri)
        ?.takeIf { it.isNotBlank() }
        ?: BeautyLogger.buildFileName("debug_video_", System.currentTimeMillis(), ".mp4")
    val safeName = displayName.replace(Regex("[^A-Za-z0-9._-]"), "_")
    // The mkdirs result is ignored. A missing folder shows up as an exception when the output
    // stream opens, and the catch turns that into null.
    val targetDir = File(context.cacheDir, "debug_videos").apply { mkdirs() }
    val targetFile = File(targetDir, "${System.currentTimeMillis()}_$safeName")
    return try {
        context.contentResolver.openInputStream(uri)?.use { input ->
            targetFile.outputStream().use { output ->
                input.copyTo(output)
            }
        } ?: return null
        targetFile.absolutePath
    } catch (throwable: Exception) {
        KLog.e("DevTestDialogFragment", LogStrings.withUri(uri, "copyVideoUriToCache failed, uri="), throwable)
        null
    }
}
