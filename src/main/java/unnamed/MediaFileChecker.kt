/*
 * Tells whether a local file is a usable image or video for the user's matting uploads: the path
 * must name an existing file whose name maps to an image/ or video/ MIME type.
 */
package unnamed

import java.io.File
import java.net.URLConnection

object MediaFileChecker {
    @JvmStatic
    fun isSupported(path: String?): Boolean {
        if (path.isNullOrEmpty() || !File(path).isFile) return false
        val mime = URLConnection.guessContentTypeFromName(path) ?: return path.endsWith(".mp4", ignoreCase = true)
        return mime.startsWith("image/") || mime.startsWith("video/")
    }
}
