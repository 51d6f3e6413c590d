/*
 * Builds a cache copy of a picked image under debug_images in the app cache. The file name is the
 * current milliseconds plus the provider's display name, with unsafe characters replaced. When the
 * provider has no usable display name, the name is built with a capture_replace_ prefix and a .jpg
 * suffix.
 */
package com.yy.yycampro.home.main.ui.debug

import android.net.Uri
import com.yy.yycampro.home.main.beauty.user.BeautyLogger
import tv.athena.klog.api.KLog
import util.LogStrings
import java.io.File

// Copies the picked image into the app cache; returns its path, or null when it can't be read.
fun DebugViewFragment.cacheImageUri(uri: Uri): String? {
    val context = context ?: return null
    val displayName = queryDisplayName(uri)
        ?.takeIf { it.isNotBlank() }
        ?: BeautyLogger.buildFileName("capture_replace_", System.currentTimeMillis(), ".jpg")
    // Every character other than letters, digits, dot, underscore or hyphen becomes an underscore,
    // so "my photo (1).jpg" becomes "my_photo__1_.jpg".
    val safeName = displayName.replace(Regex("[^A-Za-z0-9._-]"), "_")
    val targetDir = File(context.cacheDir, "debug_images").apply { mkdirs() }
    // The millisecond prefix keeps repeated imports of one name apart unless they land in the same
    // millisecond.
    val targetFile = File(targetDir, "${System.currentTimeMillis()}_$safeName")
    return try {
        // A null stream exits with null at the elvis. Both streams are closed by use even when
        // copying throws.
        context.contentResolver.openInputStream(uri)?.use { input ->
            targetFile.outputStream().use { output ->
                input.copyTo(output)
            }
        } ?: return null
        targetFile.absolutePath
    } catch (throwable: Exception) {
        KLog.e("DevTestDialogFragment", LogStrings.withUri(uri, "copyImageUriToCache failed, uri="), throwable)
        null
    }
}
