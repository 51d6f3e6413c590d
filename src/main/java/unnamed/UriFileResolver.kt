/*
 * Turns a picked content Uri into a local file: a file Uri is used as is, any other is copied into
 * the app's cache under its display name. Null when the Uri cannot be read.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import tv.athena.klog.api.KLog

object UriFileResolver {
    fun resolve(context: Context, uri: Uri): File? {
        if (uri.scheme == "file") return uri.path?.let { File(it) }
        return try {
            val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            } ?: "picked_${uri.hashCode()}"
            val dir = File(context.cacheDir, "picked").apply { mkdirs() }
            val file = File(dir, File(name).name)
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { src -> file.outputStream().use { src.copyTo(it) } }
            file
        } catch (e: Exception) {
            KLog.e("UriFileResolver", "resolve $uri failed", e)
            null
        }
    }
}
