/*
 * File helpers for imported materials: size in bytes, size as shown to the user (B, KB, MB, GB
 * with one decimal), and the MD5 name a cached copy gets.
 */
package unnamed

import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong

object MaterialsUtils {
    fun getFileLength(path: String): Long = File(path).length()

    fun formatFileSize(length: Long): String {
        if (length < 1024) return "${length}B"
        var size = length / 1024.0
        for (unit in listOf("KB", "MB", "GB")) {
            if (size < 1024 || unit == "GB") return String.format(Locale.US, "%.1f%s", size, unit)
            size /= 1024
        }
        return "${length}B"
    }

    fun md5(text: String): String = Md5Utils.md5OfString(text)
}

/** Ids of locally imported materials; they start at the import time so they stay clear of earlier ones. */
object MaterialIdGenerator {
    val dynamicDataId = AtomicLong(System.currentTimeMillis())
}
