/*
 * Whether the device may play one more overlay video, with plain limits: at most 4 sources; a
 * longer side of at most 3840 and a shorter side of at most 2160 pixels; at most 60 fps, and at
 * most 30 fps while another source runs above 30; a total cost of at most 4 units, where 1080p at
 * 30 fps costs 1 (ceil(width * height * fps / (1920 * 1080 * 30)), at least 1); and a healthy
 * stream. The checks run in that order and the first that fails gives the reason. readMetadata
 * reads a file's video size, frame rate and duration with MediaExtractor (0 where the file has
 * none), or gives null when the file can't be read or has no video track.
 */
package unnamed

import android.media.MediaExtractor
import android.media.MediaFormat
import com.yy.yycampro.home.impl.thunder.texture.video.VideoCapacityRejectReason
import kotlin.math.ceil
import tv.athena.klog.api.KLog

object VideoCapacityPolicy {
    private const val TAG = "VideoCapacityPolicy"
    private const val MAX_SOURCES = 4
    private const val MAX_LONG_SIDE = 3840
    private const val MAX_SHORT_SIDE = 2160
    private const val MAX_FPS = 60
    private const val HIGH_FPS = 30
    private const val MAX_UNITS = 4
    private const val UNIT_PIXEL_RATE = 1920.0 * 1080.0 * 30.0

    fun readMetadata(path: String): VideoSourceMeta? {
        val extractor = MediaExtractor()
        return try {
            extractor.setDataSource(path)
            (0 until extractor.trackCount)
                .map { extractor.getTrackFormat(it) }
                .firstOrNull { it.getString(MediaFormat.KEY_MIME).orEmpty().startsWith("video/") }
                ?.let { format ->
                    VideoSourceMeta(
                        format.intOrZero(MediaFormat.KEY_WIDTH),
                        format.intOrZero(MediaFormat.KEY_HEIGHT),
                        format.floatOrZero(MediaFormat.KEY_FRAME_RATE),
                        if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) / 1000 else 0L,
                    )
                }
        } catch (e: Exception) {
            KLog.e(TAG, "readMetadata failed path=$path", e)
            null
        } finally {
            extractor.release()
        }
    }

    fun estimateCapacityUnits(meta: VideoSourceMeta): Int {
        val pixelRate = meta.width.toDouble() * meta.height * meta.fps
        return ceil(pixelRate / UNIT_PIXEL_RATE).toInt().coerceAtLeast(1)
    }

    fun checkVideoCapacity(meta: VideoSourceMeta, snapshot: VideoCapacitySnapshot): VideoCapacityDecision {
        val width = meta.width
        val height = meta.height
        val fps = meta.fps
        val reason = when {
            snapshot.currentCount >= MAX_SOURCES -> VideoCapacityRejectReason.TooManySources
            maxOf(width, height) > MAX_LONG_SIDE || minOf(width, height) > MAX_SHORT_SIDE ->
                VideoCapacityRejectReason.ResolutionTooHigh
            fps > MAX_FPS || (fps > HIGH_FPS && snapshot.hasHighFpsSource) -> VideoCapacityRejectReason.FpsTooHigh
            snapshot.totalCost + estimateCapacityUnits(meta) > MAX_UNITS ->
                VideoCapacityRejectReason.DeviceCapacityInsufficient
            !snapshot.streamPerformanceHealthy -> VideoCapacityRejectReason.StreamPerformanceRisk
            else -> return VideoCapacityDecision(true)
        }
        KLog.i(TAG, "checkVideoCapacity rejected: $reason meta=$meta snapshot=$snapshot")
        return VideoCapacityDecision(false, reason)
    }

    private fun MediaFormat.intOrZero(key: String): Int = if (containsKey(key)) getInteger(key) else 0

    /** Files store the frame rate as an integer or as a float. */
    private fun MediaFormat.floatOrZero(key: String): Float {
        if (!containsKey(key)) return 0f
        return try {
            getInteger(key).toFloat()
        } catch (e: ClassCastException) {
            getFloat(key)
        }
    }
}
