/*
 * Whether the device may play one more overlay video, with plain limits: at most 4 sources; a
 * longer side of at most 3840 and a shorter side of at most 2160 pixels; at most 60 fps, and at
 * most 30 fps while another source runs above 30; a total cost of at most 4 units, where 1080p at
 * 30 fps costs 1 (ceil(width * height * fps / (1920 * 1080 * 30)), at least 1); and a healthy
 * stream. The checks run in that order and the first that fails gives the reason. readMetadata
 * reads a file's sizes, frame rate and bitrates with MediaExtractor (0 where the file has none),
 * or gives null when the file can't be read or has no video track.
 */
package unnamed

import android.media.MediaExtractor
import android.media.MediaFormat
import com.yy.yycampro.home.impl.thunder.texture.video.VideoCapacityRejectReason
import tv.athena.klog.api.KLog

object VideoCapacityPolicy {
    private const val TAG = "VideoCapacityPolicy"
    private const val MAX_SOURCES = 4
    private const val MAX_LONG_SIDE = 3840
    private const val MAX_SHORT_SIDE = 2160
    private const val MAX_FPS = 60
    private const val HIGH_FPS = 30
    private const val MAX_UNITS = 4
    private const val UNIT_PIXEL_RATE = 1920L * 1080L * 30L

    fun readMetadata(path: String): VideoMeta? {
        val extractor = MediaExtractor()
        return try {
            extractor.setDataSource(path)
            var video: VideoMeta.VideoInfo? = null
            var audio = VideoMeta.AudioInfo(0, 0, 0)
            for (index in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(index)
                val mime = format.getString(MediaFormat.KEY_MIME).orEmpty()
                if (video == null && mime.startsWith("video/")) {
                    video = VideoMeta.VideoInfo(
                        format.intOrZero(MediaFormat.KEY_WIDTH),
                        format.intOrZero(MediaFormat.KEY_HEIGHT),
                        format.intOrZero(MediaFormat.KEY_BIT_RATE) / 1000,
                        format.intOrZero(MediaFormat.KEY_FRAME_RATE),
                    )
                } else if (mime.startsWith("audio/")) {
                    audio = VideoMeta.AudioInfo(
                        format.intOrZero(MediaFormat.KEY_BIT_RATE) / 1000,
                        format.intOrZero(MediaFormat.KEY_CHANNEL_COUNT),
                        format.intOrZero(MediaFormat.KEY_SAMPLE_RATE),
                    )
                }
            }
            video?.let { VideoMeta(audio, it) }
        } catch (e: Exception) {
            KLog.e(TAG, "readMetadata failed path=$path", e)
            null
        } finally {
            extractor.release()
        }
    }

    fun estimateCapacityUnits(meta: VideoMeta): Int {
        val pixelRate = meta.video.width.toLong() * meta.video.height * meta.video.fps
        return ((pixelRate + UNIT_PIXEL_RATE - 1) / UNIT_PIXEL_RATE).toInt().coerceAtLeast(1)
    }

    fun checkVideoCapacity(meta: VideoMeta, snapshot: VideoCapacitySnapshot): VideoCapacityDecision {
        val width = meta.video.width
        val height = meta.video.height
        val fps = meta.video.fps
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

    /** Some files store the frame rate as a float, which is read and truncated. */
    private fun MediaFormat.intOrZero(key: String): Int {
        if (!containsKey(key)) return 0
        return try {
            getInteger(key)
        } catch (e: ClassCastException) {
            getFloat(key).toInt()
        }
    }
}
