/*
 * Scales a source size to fit inside or to fill a destination while keeping its aspect ratio.
 */
package unnamed

import kotlin.math.roundToInt

object ScaleUtils {

    @JvmStatic
    fun computeScaledSize(
            srcWidth: Int,
            srcHeight: Int,
            dstWidth: Int,
            dstHeight: Int,
            isFill: Boolean
    ): CameraPreviewDimensions {
        // Source sizes must be non-zero. A zero divides to infinity, and the product can become
        // NaN, on which roundToInt throws.
        val widthScale = dstWidth.toFloat() / srcWidth.toFloat()
        val heightScale = dstHeight.toFloat() / srcHeight.toFloat()
        // Fill takes the larger ratio so both sides cover the destination; fit takes the smaller
        // so both stay inside. For 1920x1080 into 1080x1080, fill gives 1920x1080, and fit gives
        // 1080x608 because 607.5 rounds up.
        val scale = if (isFill) {
            maxOf(widthScale, heightScale)
        } else {
            minOf(widthScale, heightScale)
        }
        val scaledWidth = (srcWidth.toFloat() * scale).roundToInt()
        val scaledHeight = (srcHeight.toFloat() * scale).roundToInt()
        return CameraPreviewDimensions(scaledWidth,scaledHeight)
    }
}
