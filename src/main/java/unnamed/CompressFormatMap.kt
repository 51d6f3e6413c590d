/*
 * Maps each Bitmap.CompressFormat ordinal to a case number (JPEG 1, PNG 2, WEBP 3); any other
 * format in the platform enum stays 0.
 */
package unnamed

import android.graphics.Bitmap

class CompressFormatMap {
    companion object {
        // Case index for each Bitmap.CompressFormat, looked up by ordinal
        @JvmField
        val compressFormatMap = IntArray(Bitmap.CompressFormat.values().size).apply {
            this[Bitmap.CompressFormat.JPEG.ordinal] = 1
            this[Bitmap.CompressFormat.PNG.ordinal] = 2
            this[Bitmap.CompressFormat.WEBP.ordinal] = 3
        }
    }
}
