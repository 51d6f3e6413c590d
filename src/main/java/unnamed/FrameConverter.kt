/*
 * Turns an RGBA frame read back from the USB camera's surface into NV21 of the configured output
 * size, scaling by nearest sample when the sizes differ. The Y, U and V weights follow the color
 * matrix (BT.601 or BT.709); limited range maps luma to 16..235 and chroma to 16..240.
 */
package unnamed

import com.yy.yycampro.video.api.VideoColorMatrix
import com.yy.yycampro.video.api.VideoColorRange
import java.nio.ByteBuffer

class FrameConverter(matrix: VideoColorMatrix, private val range: VideoColorRange) {
    private val kr = if (matrix == VideoColorMatrix.BT709) 0.2126f else 0.299f
    private val kb = if (matrix == VideoColorMatrix.BT709) 0.0722f else 0.114f

    /** Writes the NV21 frame of outWidth x outHeight into out, read from the RGBA input. */
    fun convert(input: ByteBuffer, outWidth: Int, outHeight: Int, inWidth: Int, inHeight: Int, out: ByteArray) {
        val base = input.position()
        val kg = 1f - kr - kb
        val limited = range == VideoColorRange.LIMITED
        val uvStart = outWidth * outHeight
        for (y in 0 until outHeight) {
            val sy = y * inHeight / outHeight
            for (x in 0 until outWidth) {
                val sx = x * inWidth / outWidth
                val p = base + (sy * inWidth + sx) * 4
                val r = (input.get(p).toInt() and 0xff) / 255f
                val g = (input.get(p + 1).toInt() and 0xff) / 255f
                val b = (input.get(p + 2).toInt() and 0xff) / 255f
                val luma = kr * r + kg * g + kb * b
                out[y * outWidth + x] = clamp(if (limited) 16f + 219f * luma else 255f * luma)
                if (y % 2 == 0 && x % 2 == 0) {
                    val cb = (b - luma) / (2f * (1f - kb))
                    val cr = (r - luma) / (2f * (1f - kr))
                    val scale = if (limited) 224f else 255f
                    val i = uvStart + (y / 2) * outWidth + x
                    out[i] = clamp(128f + scale * cr)
                    out[i + 1] = clamp(128f + scale * cb)
                }
            }
        }
    }

    private fun clamp(value: Float): Byte = value.toInt().coerceIn(0, 255).toByte()

    companion object {
        /** Whether the input holds a whole RGBA frame of the given size and the output size is even. */
        fun canConvert(outWidth: Int, outHeight: Int, inWidth: Int, inHeight: Int, input: ByteBuffer): Boolean =
            outWidth > 0 && outHeight > 0 && outWidth % 2 == 0 && outHeight % 2 == 0 &&
                inWidth > 0 && inHeight > 0 && input.remaining().toLong() >= inWidth.toLong() * inHeight * 4
    }
}
