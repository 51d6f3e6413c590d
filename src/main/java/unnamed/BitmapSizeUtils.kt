/*
 * Width and height of an image file, read from its header without decoding the pixels; null when
 * the file is no readable image.
 */
package unnamed

import android.graphics.BitmapFactory
import java.io.File

object BitmapSizeUtils {
    fun decodeSize(path: String?): Pair<Int, Int>? {
        if (path.isNullOrEmpty()) return null
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // Read through a plain stream: BitmapFactory.decodeFile's own stream close needs JDK module access on the test host.
        runCatching { File(path).inputStream().use { BitmapFactory.decodeStream(it, null, options) } }
        return if (options.outWidth > 0 && options.outHeight > 0) options.outWidth to options.outHeight else null
    }

    fun decodeSize(file: File?) = decodeSize(file?.absolutePath)
}

typealias ImageSizeUtils = BitmapSizeUtils
