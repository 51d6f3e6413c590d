/*
 * Returns null for a null format or one whose width, height or fps isn't positive; otherwise it
 * puts the smaller side first, so 1920×1080 at 30 gives (1080, 1920, 30).
 */
package unnamed

import kotlin.math.max
import kotlin.math.min

object ImageSizeNormalizer {
    fun normalize(format: CameraCaptureFormat?): CameraCaptureFormat? {
        return format?.takeIf { it.width > 0 && it.height > 0 && it.fps > 0 }
            ?.run {
                CameraCaptureFormat(
                    min(width, height),
                    max(width, height),
                    fps
                )
            }
    }
}
