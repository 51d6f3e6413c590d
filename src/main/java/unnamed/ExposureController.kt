/*
 * Builds Camera2 manual exposure from the snapshot that stateProvider returns, and keeps the
 * exposure time within device limits. applyExposureTo writes AE off, ISO, exposure time and, when
 * a limit exists, frame duration straight into a CaptureRequest.Builder. Both applyExposureTo and
 * setExposureMode go through clampExposureNanos, which reads its limits from the characteristics
 * resultQuerySender returns and from exposureLimitProvider. setExposureMode pushes an ordered series of updates into
 * requestSink, then makes one controlSink call and returns its numeric result.
 */
package unnamed

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.util.Range

import com.yy.yycampro.camera.api.CameraExposureMode
import com.yy.yycampro.camera.log.CameraLog

import kotlin.math.roundToInt
import kotlin.ranges.LongProgression
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

import tv.athena.klog.api.KLog

class ExposureController(
    val stateProvider: () -> Any?,
    val requestSink: ((Camera2ControlRequestSnapshot) -> Camera2ControlRequestSnapshot) -> Any?,
    val controlSink: CaptureAction,
    val settingsProvider: CameraSupplier,
    val resultQuerySender: CameraSupplier,
    val exposureLimitProvider: CameraSupplier,
    val cameraStateProvider: CameraSupplier,
    val logContext: CameraLog.Scope,
) {

    @Volatile
    var cachedIsoCode: Int? = null

    /**
     * 手动模式下没有可用 ISO 时的回退值
     */
    @Volatile
    var lastIso: Float = 0f

    /**
     * 手动模式下没有可用曝光时间（秒）时的回退值
     */
    @Volatile
    var lastExposureSeconds: Float = 0f

    /**
     * 应用曝光参数（底层直接 set）
     */
    fun applyExposureTo(builder: CaptureRequest.Builder) {
        // The snapshot holds exposure in seconds; multiplying by a billion gives nanoseconds and
        // toLong truncates, so 0.0333 s becomes 33,300,000 ns.
        val nominalNs = ((stateProvider.invoke() as Camera2ControlRequestSnapshot).exposureDurationSeconds * MANUAL_STEP_TO_NANOS).toLong()
        // A null result means no usable limit, so the nominal time is applied as is and the frame
        // duration is left untouched.
        val clampedExposure = clampExposureNanos(nominalNs)

        // 应用 ISO
        val iso = (stateProvider.invoke() as Camera2ControlRequestSnapshot).exposureIso.roundToInt()
        val appliedExposureNs = clampedExposure?.first ?: nominalNs
        val clampedMaxDuration = clampedExposure?.second

        // Camera2 applies manual sensitivity and exposure time only while AE mode is OFF, so the
        // lock is released and AE is switched off before they are set.
        builder.set(CaptureRequest.CONTROL_AE_LOCK, false)
        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF)
        // SENSOR_SENSITIVITY takes an integer, so the float ISO was rounded to nearest: 99.6
        // becomes 100.
        builder.set(CaptureRequest.SENSOR_SENSITIVITY, iso)
        builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, appliedExposureNs)
        if (clampedMaxDuration != null) {
            builder.set(CaptureRequest.SENSOR_FRAME_DURATION, appliedExposureNs.coerceAtMost(clampedMaxDuration))
        }
    }

    /**
     * Returns the clamped exposure paired with the effective maximum, both in nanoseconds, or null
     * when the hardware limit is missing or not positive.
     */
    fun clampExposureNanos(nominalNs: Long): Pair<Long, Long>? {
        val characteristics = resultQuerySender.invoke() as CameraCharacteristics?
        val exposureRangeNs = characteristics?.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE)?.let { it.lower..it.upper }
        val hardwareMaxExposure = exposureLimitProvider.invoke() as Long?
        val frameDurationMaxNs = characteristics?.get(CameraCharacteristics.SENSOR_INFO_MAX_FRAME_DURATION)
        if (hardwareMaxExposure == null || hardwareMaxExposure <= 0L) {
            return null
        }

        // A positive frame-duration limit lowers the hardware limit: 1,000,000,000 ns hardware and
        // 500,000,000 ns frame give 500,000,000.
        val effectiveMax = hardwareMaxExposure.let { hw ->
            if (frameDurationMaxNs != null && frameDurationMaxNs > 0L) {
                hw.coerceAtMost(frameDurationMaxNs)
            } else {
                hw
            }
        }
        if (effectiveMax <= 0L) {
            return null
        }


        // Without a valid range (missing, lower bound not positive, or reversed) only the upper
        // cap applies: nominal 2,000,000,000 with maximum 500,000,000 yields 500,000,000, and a
        // nominal of 0 yields null.
        if (exposureRangeNs == null || exposureRangeNs.first <= 0L || exposureRangeNs.first > exposureRangeNs.last) {
            val clamped = nominalNs.coerceAtMost(effectiveMax)
            return if (clamped > 0L) clamped to effectiveMax else null
        }

        return clampExposureNanosInRange(nominalNs, exposureRangeNs, effectiveMax)
    }

    /**
     * The effective maximum wins over the range: range 100,000..1,000,000,000 with maximum 50,000
     * clamps any input to 50,000.
     */
    private fun clampExposureNanosInRange(
        nominalNs: Long,
        range: LongProgression,
        effectiveMax: Long,
    ): Pair<Long, Long>? {
        // coerceIn throws IllegalArgumentException on a reversed range, which the caller's check
        // rules out before this point.
        val clamped = nominalNs.coerceIn(range.first, range.last)
            .coerceAtMost(effectiveMax)
        if (clamped <= 0L) {
            return null
        }

        return clamped to effectiveMax
    }

    /**
     * 设置 Camera2 曝光模式。
     *
     * @param mode 目标曝光模式。
     * @return 底层返回的结果码；手动曝光条件不满足时为 `-3`。
     */
    fun setExposureMode(mode: CameraExposureMode): Int {
        KLog.i(logContext.category.tag, CameraLog.format(logContext.component, "设置曝光模式 mode=$mode"))
        return when (mode) {
            CameraExposureMode.AUTO -> {
                // Auto mode order: the mode task first, then three false flags, then a controlSink
                // call that turns AE back on, whose Number result is returned.
                requestSink.invoke { it.copy(exposureMode = CameraExposureMode.AUTO) }
                requestSink.invoke { it.copy(exposureIsoConfigured = false) }
                requestSink.invoke { it.copy(exposureDurationConfigured = false) }
                requestSink.invoke { it.copy(exposureLocked = false) }
                val previewResult = (controlSink.invoke { builder: CaptureRequest.Builder ->
                    builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
                } as Number).toInt()
                previewResult
            }

            CameraExposureMode.MANUAL -> {
                val characteristics = cameraStateProvider.invoke() as CameraCharacteristics?
                val sensitivityRange = characteristics?.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE)
                val exposureRangeNs = characteristics?.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE)
                if (sensitivityRange != null && exposureRangeNs != null) {
                    val previousIsHistoryIso = (stateProvider.invoke() as Camera2ControlRequestSnapshot).exposureIsoConfigured
                    val isoValue = (stateProvider.invoke() as Camera2ControlRequestSnapshot).exposureIso
                    val lastIsoValue = lastIso
                    val isoRange = Range(sensitivityRange.lower.toFloat(), sensitivityRange.upper.toFloat())
                    // ISO choice: the snapshot value if it was set manually and is positive, else
                    // a positive lastIso, else the range minimum, then clamped; with no manual
                    // ISO, lastIso 0 and range 100..3200 this gives 100. Exposure seconds below
                    // use the same priority.
                    val targetIso = if (previousIsHistoryIso && isoValue > 0f) {
                        isoValue
                    } else if (lastIsoValue > 0f) {
                        lastIsoValue
                    } else {
                        isoRange.lower
                    }
                    val finalIso = targetIso.coerceIn(isoRange.lower, isoRange.upper)
                    requestSink.invoke { it.copy(exposureIso = finalIso) }
                    val previousIsHistoryExposure = (stateProvider.invoke() as Camera2ControlRequestSnapshot).exposureDurationConfigured
                    val exposureValue = (stateProvider.invoke() as Camera2ControlRequestSnapshot).exposureDurationSeconds
                    val lastExposureValue = lastExposureSeconds
                    val exposureRange = Range(exposureRangeNs.lower / 1e9f, exposureRangeNs.upper / 1e9f)
                    val targetExposure = if (previousIsHistoryExposure && exposureValue > 0f) {
                        exposureValue
                    } else if (lastExposureValue > 0f) {
                        lastExposureValue
                    } else {
                        exposureRange.lower
                    }
                    val finalExposure = targetExposure.coerceIn(exposureRange.lower, exposureRange.upper)
                    requestSink.invoke { it.copy(exposureDurationSeconds = finalExposure) }
                    // The snapshot is read again after the update instead of reusing
                    // finalExposure, so the clamp works on what the snapshot now holds.
                    val currentExposure = (stateProvider.invoke() as Camera2ControlRequestSnapshot).exposureDurationSeconds
                    // A positive value goes to nanoseconds, through the device clamp and back to
                    // seconds, so 2.0 s with a 500,000,000 ns maximum becomes 0.5 s; a
                    // non-positive value or a null clamp keeps the value unchanged.
                    val clampedExposure = currentExposure.takeIf { !(it <= 0f) }?.let {
                        clampExposureNanos((it * MANUAL_STEP_TO_NANOS).toLong())
                            ?.first?.div(MANUAL_STEP_TO_NANOS)?.toFloat()
                    } ?: currentExposure
                    requestSink.invoke { it.copy(exposureDurationSeconds = clampedExposure) }
                    // The mode task and flags follow the exposure values, and controlSink applies
                    // this controller's exposure last.
                    requestSink.invoke { it.copy(exposureMode = CameraExposureMode.MANUAL) }
                    requestSink.invoke { it.copy(exposureLocked = false) }
                    requestSink.invoke { it.copy(exposureIsoConfigured = true) }
                    requestSink.invoke { it.copy(exposureDurationConfigured = true) }
                    val resetResult = (controlSink.invoke { builder: CaptureRequest.Builder -> applyExposureTo(builder) } as Number).toInt()
                    resetResult
                } else {
                    -3
                }
            }
        }
    }
}

private const val MANUAL_STEP_TO_NANOS = 1_000_000_000.0
