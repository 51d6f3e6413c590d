/*
 * Derives a camera's video capabilities from its CameraCharacteristics and answers whether a
 * requested width, height and fps can be delivered. Output sizes, fps ranges and sensor
 * orientation are read once at construction, while the standard and high-speed format lists are
 * built lazily on first use in findSupport. findSupport tries standard formats first and
 * high-speed ones second, filters each by fps and by size in either orientation, and lets
 * CandidateSelector choose one. Frame-rate limits come from the SurfaceTexture minimum frame
 * duration, with the advertised fps ranges and then fallbackFps as fallbacks, and
 * buildSupportReport reuses that lookup to explain a rejection for each matching size.
 */
package unnamed

import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.StreamConfigurationMap
import android.util.Range
import android.util.Size
import com.yy.yycampro.camera.api.CameraVideoFormatSupportStatus

internal class CameraCapabilities(
    characteristics: CameraCharacteristics,
    val fallbackFps: Int,
) {
    val streamConfigMap: StreamConfigurationMap? =
        characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
    /**
     * Ranges with a non-positive bound are dropped, and a missing key yields an empty list.
     */
    val fpsRanges: List<Range<Int>> = characteristics
        .get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
        ?.filter { it.lower > 0 && it.upper > 0 }
        ?: emptyList()
    /**
     * Kept index-aligned with fpsRanges so findFpsRange can map the chosen index back to the
     * original Range.
     */
    val fpsIntRanges = fpsRanges.map { IntRange(it.lower, it.upper) }
    /**
     * Landscape is assumed when the active array size is unavailable.
     */
    val landscape: Boolean = characteristics
        .get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
        ?.let { it.width() >= it.height() }
        ?: true
    /**
     * Distinct SurfaceTexture output sizes ordered by area, then width; empty when there is no stream
     * configuration map.
     */
    val sizes: List<Size> = streamConfigMap?.let {
        it.getOutputSizes(SurfaceTexture::class.java).orEmpty()
            .asList()
            .distinct()
            .sortedWith(compareBy<Size>({ it.width.toLong() * it.height }, { it.width }))
    } ?: emptyList()
    /**
     * Mode NONE does no locking, so the first value access is expected from a single thread.
     */
    val standardFormats = lazy(LazyThreadSafetyMode.NONE, CapabilityListSupplier(this, 0))
    val highSpeedFormats = lazy(LazyThreadSafetyMode.NONE, CapabilityListSupplier(this, 1))

    /**
     * Picks the range containing fps whose lower bound is closest below it, keeping the earlier
     * range on ties; e.g. fps 30 with [15,30] and [30,30] gives [30,30] at distance 0. Returns
     * null when fps is outside 1..maxFpsFor(mSize).
     */
    fun findFpsRange(fps: Int, mSize: Size): Range<Int>? {
        if (fps <= 0 || fps > maxFpsFor(mSize)) return null
        var bestIdx = -1
        var bestDist = Int.MAX_VALUE
        for (i in fpsIntRanges.indices) {
            val r = fpsIntRanges[i]
            if (r.first <= 0 || fps !in r || r.first > fps) continue
            val d = fps - r.first
            if (bestIdx == -1 || d < bestDist) {
                bestIdx = i
                bestDist = d
            }
        }
        return bestIdx.takeIf { it >= 0 }?.let { fpsRanges[it] }
    }

    /**
     * A standard match always wins, so REQUIRES_CONSTRAINED_HIGH_SPEED is returned only when no
     * standard format has that fps and size.
     */
    fun findSupport(w: Int, h: Int, fps: Int): CameraVideoFormatSupport {
        if (w <= 0 || h <= 0 || fps <= 0) {
            return CameraVideoFormatSupport(CameraVideoFormatSupportStatus.INVALID_ARGUMENT, null)
        }
        val standard = standardFormats.value.filter {
            // Swapped dimensions also match, so a 1080x1920 request finds a 1920x1080 format.
            it.fps == fps && matchesSize(it.width, it.height, w, h)
        }
        CandidateSelector.pickClosest(standard, landscape)?.let {
            return CameraVideoFormatSupport(CameraVideoFormatSupportStatus.SUPPORTED, it)
        }
        val highSpeed = highSpeedFormats.value.filter {
            it.fps == fps && matchesSize(it.width, it.height, w, h)
        }
        CandidateSelector.pickClosest(highSpeed, landscape)?.let {
            return CameraVideoFormatSupport(
                CameraVideoFormatSupportStatus.REQUIRES_CONSTRAINED_HIGH_SPEED,
                it,
            )
        }
        return CameraVideoFormatSupport(CameraVideoFormatSupportStatus.UNSUPPORTED, null)
    }

    /**
     * Returns 0 without a map; a failed duration lookup is treated as duration 0, which
     * fpsFromFrameDuration turns into the top advertised fps or fallbackFps.
     */
    fun maxFpsFor(mSize: Size): Int {
        if (streamConfigMap == null) return 0
        val duration = getMinFrameDurationResult(mSize).getOrDefault(0L)
        return fpsFromFrameDuration(duration)
    }

    /**
     * Exceptions from the map lookup become a failed Result instead of propagating to the caller.
     */
    fun getMinFrameDurationResult(mSize: Size): Result<Long> = runCatching {
        val map = streamConfigMap ?: error("StreamConfigurationMap unavailable")
        map.getOutputMinFrameDuration(SurfaceTexture::class.java, mSize)
    }

    /**
     * Converts nanoseconds per frame to fps: 33_333_333 ns gives 30, and the result is at least 1.
     * A non-positive duration uses the highest range upper bound, else fallbackFps raised to at
     * least 1.
     */
    fun fpsFromFrameDuration(frameDuration: Long): Int {
        val maxRangeFps = fpsRanges.maxOfOrNull { it.upper }
        val fpsDuration = frameDuration
        return when {
            fpsDuration > 0L -> (1_000_000_000L / fpsDuration).toInt().coerceAtLeast(1)
            maxRangeFps != null -> maxRangeFps
            else -> fallbackFps.coerceAtLeast(MIN_FPS_FROM_DURATION)
        }
    }

    fun buildSupportReport(
        cameraId: String,
        width: Int,
        height: Int,
        fps: Int,
        family: CameraVideoFormatSupportStatus,
    ): Camera2FormatRejectionDiagnostic {
        // Each matching size records a null duration and a one-line "SimpleName:message" error
        // when its lookup failed.
        val matchingSizes = sizes.filter { matchesSize(it.width, it.height, width, height) }
        val physicalSizes = matchingSizes.map { size ->
            val durationResult = getMinFrameDurationResult(size)
            PhysicalSize(
                width = size.width,
                height = size.height,
                minFrameDurationNs = durationResult.getOrNull(),
                maxFps = fpsFromFrameDuration(durationResult.getOrDefault(0L)),
                mBackendError = durationResult.exceptionOrNull()?.let {
                    "${it.javaClass.simpleName}:${it.message}".replace('\n', ' ')
                },
            )
        }
        // The characteristics are always reported as available, and the input type names the
        // SurfaceTexture class used for every duration lookup.
        return Camera2FormatRejectionDiagnostic(
            cameraId = cameraId,
            requestedWidth = width,
            requestedHeight = height,
            requestedFps = fps,
            supportStatus = family,
            characteristicsAvailable = true,
            streamMapAvailable = streamConfigMap != null,
            matchingPhysicalSizes = physicalSizes,
            aeFpsRanges = fpsIntRanges,
            inputType = "PRIVATE/SurfaceTexture",
        )
    }

    companion object {
        private const val MIN_FPS_FROM_DURATION = 1

        /**
         * Orders by pixel area computed in Long so large sizes cannot overflow Int, then width,
         * height, fps and family ordinal.
         */
        private val byArea = compareBy<FrameData> { it.width.toLong() * it.height }
        private val byWidth = byArea.thenBy { it.width }
        private val byHeight = byWidth.thenBy { it.height }
        val FORMAT_ORDER = byHeight.thenBy { it.fps }.thenBy { it.family.ordinal }

        fun matchesSize(w: Int, h: Int, cw: Int, ch: Int) =
            (w == cw && h == ch) || (w == ch && h == cw)
    }

    object CandidateSelector {
        // Prefers a square format or one matching the sensor orientation, else the first candidate.
        fun pickClosest(candidates: List<FrameData>, landscape: Boolean): FrameData? {
            // A square format matches either orientation; e.g. with landscape true, [720x1280,
            // 1280x720] yields 1280x720.
            val target = candidates.firstOrNull {
                it.width == it.height || (it.width > it.height) == landscape
            }
            return target ?: candidates.firstOrNull()
        }
    }
}
