/*
 * The exact YUV path's part of a capture performance report: whether the reader is reserved and an
 * observer registered, image and callback rates, missed, cached, stale and failed frame counts,
 * per-stage timings, the buffer pool summary, the NV21 and GPU demands, NV21 attempts and copied
 * bytes, and the frame cache's size, peaks and evictions by cause.
 */
package unnamed

data class CameraPerformanceInfo(
    val readerReserved: Boolean,
    val observerRegistered: Boolean,
    val imageTiming: FrameRateSample,
    val callbackTiming: FrameRateSample,
    val missedFrames: Long,
    val cachedFrames: Int,
    val staleFrames: Long,
    val nv21Failures: Long,
    val observerFailures: Long,
    val stages: Map<String, CameraStageTimingStats>,
    val bufferPool: String,
    val nv21Required: Boolean,
    val gpuRequired: Boolean,
    val nv21Attempts: Long,
    val copiedBytes: Long,
    val cacheBytes: Long,
    val cachePeakSize: Int,
    val cachePeakBytes: Long,
    val replacementEvictions: Long,
    val capacityEvictions: Long,
    val ageEvictions: Long,
    val clearEvictions: Long,
)
