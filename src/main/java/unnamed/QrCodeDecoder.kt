/*
 * Decodes a QR code from a camera frame bitmap with zxing; null when the frame holds none.
 */
package unnamed

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

object QrCodeDecoder {
    /**
     * Restricts decoding to QR codes, lets the reader search harder at some cost in time, and
     * reads the text as UTF-8.
     */
    private val hints = mapOf(
        DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
        DecodeHintType.TRY_HARDER to true,
        DecodeHintType.CHARACTER_SET to "UTF-8"
    )

    /**
     * Copies the bitmap's ARGB pixels into an array, turns them into luminance, binarizes them
     * with HybridBinarizer and decodes the result.
     */
    fun decode(bitmap: Bitmap): String? {
        val width = bitmap.width
        val height = bitmap.height
        // An empty bitmap returns null before any pixel array is allocated.
        if (width <= 0 || height <= 0) return null
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val binary = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels)))
        return try {
            // Only NotFoundException is caught, so other zxing decode exceptions reach the caller.
            MultiFormatReader().decode(binary, hints).text
        } catch (e: NotFoundException) {
            null
        }
    }
}

typealias QrDecoder = QrCodeDecoder
