/*
 * Filters camera2 capture callbacks so that only results from the session and generation this
 * instance was built for update shared state; callbacks from stale sessions return early. Each
 * completed result refreshes the frame-rate counter and the controller's exposure, stabilization,
 * focus, white-balance and 3A state, and may retarget focus on the highest-scoring face. It also
 * writes a throttled diagnostic log line. On the first accepted result of a configured generation
 * it moves the generation controller to ACTIVE, closes any pending format reconfigure, recomputes
 * timestamp offsets and tells the listener that preview is running.
 */
package com.yy.yycampro.camera.impl.capture

import android.content.Context
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.MeteringRectangle
import android.os.PowerManager
import android.os.Process
import android.os.SystemClock
import android.view.Surface

import com.yy.yycampro.camera.api.CameraAutoExposureState
import com.yy.yycampro.camera.api.CameraAutoFocusState
import com.yy.yycampro.camera.api.CameraCaptureState
import com.yy.yycampro.camera.api.CameraFocusMode
import com.yy.yycampro.camera.api.CameraFormatReconfigureStage
import com.yy.yycampro.camera.api.CameraVideoStabilizationMode
import com.yy.yycampro.camera.log.CameraLog

import tv.athena.klog.api.KLog

import unnamed.Camera2ControlController
import unnamed.CameraAwbBaseline
import unnamed.CameraMeteringBounds
import unnamed.CameraStabilizationState
import unnamed.MeteringRequest
import unnamed.zoomCentered

/**
 * 会话 capture callback：只接受来自当前 generation 的结果。帧率诊断、
 * 人脸对焦、首帧门控都在这里。
 */
internal class GenerationCaptureCallback(
    private val session: CameraSession,
    private val generation: Int,
) : CameraCaptureSession.CaptureCallback() {

    override fun onCaptureBufferLost(
        session: CameraCaptureSession,
        request: CaptureRequest,
        target: Surface,
        frameNumber: Long
    ) {
        // Dropped buffers from an older session are ignored, so bufferLostCount reflects only the
        // current generation and is reported in the diagnostic log.
        if (!this@GenerationCaptureCallback.session.generationController.isCurrent(session, generation)) return
        this@GenerationCaptureCallback.session.bufferLostCount++
    }

    override fun onCaptureCompleted(
        session: CameraCaptureSession,
        request: CaptureRequest,
        result: TotalCaptureResult
    ) {
        // The same generation check as the other callbacks, so a late result from a replaced
        // session can never overwrite controller state or trigger activation.
        if (!this@GenerationCaptureCallback.session.generationController.isCurrent(session, generation)) return

        // A missing or non-positive sensor timestamp falls back to System.nanoTime(), so the
        // frame-rate counter always gets a value, though that value is then on a different clock.
        val ts = result.get(CaptureResult.SENSOR_TIMESTAMP)?.takeIf { it > 0L } ?: System.nanoTime()
        this@GenerationCaptureCallback.session.lastTimestampNs = ts
        this@GenerationCaptureCallback.session.frameRateCounter.onFrame(ts, SystemClock.elapsedRealtime())

        val ctl = this@GenerationCaptureCallback.session.controls
        with(ctl.exposureController) {
            // Each value is copied only when the result carries it, so a result without a key
            // keeps the previous cached value instead of clearing it.
            result.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION)?.let { cachedIsoCode = it }
            result.get(CaptureResult.SENSOR_SENSITIVITY)?.let { lastIso = it }
            // Converts nanoseconds to seconds: an exposure of 33_333_333 ns gives about 0.0333 s.
            result.get(CaptureResult.SENSOR_EXPOSURE_TIME)?.let { lastExposureSeconds = it / 1_000_000_000f }
        }

        // Unrecognised stabilization modes map to null rather than to OFF, so consumers can tell
        // "not reported" apart from "disabled".
        // requestedMode keeps its default.
        ctl.stabilizationController.state = CameraStabilizationState(
            actualVideoMode = when (result.get(CaptureResult.CONTROL_VIDEO_STABILIZATION_MODE)) {
                CaptureResult.CONTROL_VIDEO_STABILIZATION_MODE_OFF -> CameraVideoStabilizationMode.OFF
                CaptureResult.CONTROL_VIDEO_STABILIZATION_MODE_ON -> CameraVideoStabilizationMode.EIS
                CaptureResult.CONTROL_VIDEO_STABILIZATION_MODE_PREVIEW_STABILIZATION ->
                    CameraVideoStabilizationMode.PREVIEW
                else -> null
            },
            actualOisEnabled = when (result.get(CaptureResult.LENS_OPTICAL_STABILIZATION_MODE)) {
                CaptureResult.LENS_OPTICAL_STABILIZATION_MODE_ON -> true
                CaptureResult.LENS_OPTICAL_STABILIZATION_MODE_OFF -> false
                else -> null
            }
        )

        // Normalises the lens focus distance against the minimum focus distance, both in diopters.
        // With a minimum of 10 and a reported 2.5, manualValue becomes 0.25. A zero minimum marks
        // a fixed-focus lens and is skipped, which also avoids dividing by zero.
        val minFocusDistance = ctl.getExposureRanges().minimumFocusDistance
        if (minFocusDistance > 0f) {
            result.get(CaptureResult.LENS_FOCUS_DISTANCE)?.let { distance ->
                ctl.manualValue = (distance / minFocusDistance).coerceIn(0f, 1f)
            }
        }

        val currentSettings = ctl.settingsRef.get()
        if (currentSettings.faceAutoFocusEnabled) {
            val currentElapsed = SystemClock.elapsedRealtime()
            // afTimestamp acts as a deadline: face focus is suppressed until elapsed time passes
            // it.
            val inFaceCooldown = currentElapsed < ctl.afTimestamp
            // faceLostTime is also set whenever a face is accepted below, so face updates run at
            // most once per 500 ms, whether or not a face was last seen.
            val inLostCooldown = (currentElapsed - ctl.faceLostTime) < 500L

            if (!inFaceCooldown && !inLostCooldown) {
                val faces = result.get(CaptureResult.STATISTICS_FACES)
                // Only the single highest-scoring face is used. A null or empty face list gives
                // null and goes to the tracking-update branch.
                val maxFace = faces?.maxByOrNull { it.score }

                if (maxFace != null) {
                    val chars = ctl.characteristicsHolder()
                    val sensorArraySize = chars?.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
                    if (sensorArraySize != null) {
                        val sensorRoi = CameraMeteringBounds(
                            sensorArraySize.left,
                            sensorArraySize.top,
                            sensorArraySize.right,
                            sensorArraySize.bottom
                        )
                        val zoomFactor = ctl.settingsRef.get().zoomFactor
                        // When the device supports a zoom ratio, the full active array is the
                        // bounds. Otherwise the bounds are derived through zoomCentered with the
                        // current zoom factor.
                        val dynamicRoi = if (ctl.supportsZoomRatio()) {
                            sensorRoi
                        } else {
                            sensorRoi.zoomCentered(zoomFactor)
                        }

                        val faceLeft = maxFace.bounds.left
                        val faceTop = maxFace.bounds.top
                        val faceRight = maxFace.bounds.right
                        val faceBottom = maxFace.bounds.bottom

                        // Intersects the face bounds with the usable bounds. A face fully outside
                        // them yields zero or negative width or height and is treated like no
                        // face.
                        val clippedRect = CameraMeteringBounds(
                            maxOf(faceLeft, dynamicRoi.left),
                            maxOf(faceTop, dynamicRoi.top),
                            minOf(faceRight, dynamicRoi.right),
                            minOf(faceBottom, dynamicRoi.bottom)
                        )

                        if (clippedRect.width > 0 && clippedRect.height > 0) {
                            val newRect = Rect(
                                clippedRect.left,
                                clippedRect.top,
                                clippedRect.right,
                                clippedRect.bottom
                            )
                            // Records a successful face sighting: resets faceLostSince and
                            // restarts the 500 ms window checked above.
                            ctl.faceLostSince = 0L
                            ctl.faceLostTime = currentElapsed
                            val last = ctl.faceRect
                            val isChanged = if (last == null) {
                                true
                            } else {
                                // A change counts only if the centre, width or height moves by
                                // more than a tenth of the largest side. For a last rect of
                                // 200x200 and a new one of 180x200, thresh is 20; the width
                                // difference of 20 is not above it, so nothing is resent. A centre
                                // shift of 25 would be.
                                val thresh = maxOf(last.width(), last.height(), newRect.width(), newRect.height()) / 10
                                Math.abs(last.centerX() - newRect.centerX()) > thresh ||
                                        Math.abs(last.centerY() - newRect.centerY()) > thresh ||
                                        Math.abs(last.width() - newRect.width()) > thresh ||
                                        Math.abs(last.height() - newRect.height()) > thresh
                            }
                            if (isChanged) {
                                // A copy is stored so later edits of newRect cannot change the
                                // remembered face.
                                ctl.faceRect = Rect(newRect)
                                // Clears any manual focus region and returns to continuous AF with
                                // both locks released, so the face metering request below is not
                                // held back by an earlier tap-to-focus lock.
                                ctl.setFocusRegion(null)
                                ctl.setFocusModeState(CameraFocusMode.CONTINUOUS_AUTO)
                                ctl.setAfLockState(false)
                                ctl.setAeLockState(false)
                                // Face scores range from 1 to 100 on camera2, so the coercion
                                // keeps the metering weight inside that band, well within
                                // MeteringRectangle's 0–1000 range.
                                val weight = maxFace.score.coerceIn(1, 100)
                                val meteringRect = MeteringRectangle(newRect, weight)

                                val status = ctl.afRequestRunner(MeteringRequest(meteringRect, 4))
                                // Logging and the AE callback run only when the runner returns 0.
                                // Other statuses leave faceRect updated but send no AE region.
                                if (status == 0) {
                                    val faceLog = ctl.logger
                                    val category = faceLog.category
                                    val prefix = faceLog.prefix
                                    KLog.d(
                                        category.tag,
                                        CameraLog.formatMessage(prefix, "更新人脸对焦区域 sensorRect=$newRect")
                                    )
                                    ctl.aeCallback(Rect(newRect))
                                }
                            }
                        } else {
                            // A face whose clipped rect is empty is handed to the same tracking
                            // update as a frame with no face.
                            ctl.onFaceTrackingUpdate(currentElapsed)
                        }
                    }
                } else {
                    ctl.onFaceTrackingUpdate(currentElapsed)
                }
            }
        }

        val cameraInfo = ctl.cameraSource.device.currentCameraId()
        val gains = result.get(CaptureResult.COLOR_CORRECTION_GAINS)
        val transform = result.get(CaptureResult.COLOR_CORRECTION_TRANSFORM)
        if (cameraInfo != null && gains != null && transform != null) {
            // The reset count is captured with the baseline so consumers can match it to the
            // controller's reset count when it was taken.
            val capturedResetCount = ctl.resetCount
            ctl.awbResult = CameraAwbBaseline(
                cameraId = cameraInfo,
                runId = capturedResetCount,
                frameNumber = result.frameNumber,
                sensorTimestampNs = result.get(CaptureResult.SENSOR_TIMESTAMP) ?: 0L,
                awbMode = result.get(CaptureResult.CONTROL_AWB_MODE) ?: -1,
                awbState = Camera2ControlController.awbStateOf(result.get(CaptureResult.CONTROL_AWB_STATE)),
                colorGains = listOf(gains.red, gains.greenEven, gains.greenOdd, gains.blue),
                colorTransform = ArrayList<Number>((0 until 9).map { index -> transform.getElement(index % 3, index / 3).toFloat() }),
                sensorNeutralColorPoint = result.get(CaptureResult.SENSOR_NEUTRAL_COLOR_POINT)
                    ?.takeIf { it.size >= 3 }
                    ?.take(3)
                    ?.map { it.toFloat() }
                    ?.takeIf { values ->
                        values.all { value -> value.isFinite() && value > 0f }
                    }
            ).takeIf { it.isUsable() }
        } else {
            ctl.awbResult = null
        }
        // Called on every result, including null, so colour temperature clears when white-balance
        // data stops arriving.
        ctl.updateColorTemperature(ctl.awbResult)

        // AE and AF states outside the mapped constants become UNKNOWN instead of throwing, so
        // values this mapping does not list do not break result handling.
        ctl.updateResultState(
            frameNumber = result.frameNumber,
            timestampNs = result.get(CaptureResult.SENSOR_TIMESTAMP) ?: 0L,
            autoExposureState = when (result.get(CaptureResult.CONTROL_AE_STATE)) {
                CaptureResult.CONTROL_AE_STATE_INACTIVE -> CameraAutoExposureState.INACTIVE
                CaptureResult.CONTROL_AE_STATE_SEARCHING -> CameraAutoExposureState.SEARCHING
                CaptureResult.CONTROL_AE_STATE_CONVERGED -> CameraAutoExposureState.CONVERGED
                CaptureResult.CONTROL_AE_STATE_LOCKED -> CameraAutoExposureState.LOCKED
                CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED ->
                    CameraAutoExposureState.FLASH_REQUIRED
                CaptureResult.CONTROL_AE_STATE_PRECAPTURE -> CameraAutoExposureState.PRECAPTURE
                else -> CameraAutoExposureState.UNKNOWN
            },
            autoFocusState = when (result.get(CaptureResult.CONTROL_AF_STATE)) {
                CaptureResult.CONTROL_AF_STATE_INACTIVE -> CameraAutoFocusState.INACTIVE
                CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN -> CameraAutoFocusState.PASSIVE_SCAN
                CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED ->
                    CameraAutoFocusState.PASSIVE_FOCUSED
                CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN -> CameraAutoFocusState.ACTIVE_SCAN
                CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED ->
                    CameraAutoFocusState.FOCUSED_LOCKED
                CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED ->
                    CameraAutoFocusState.NOT_FOCUSED_LOCKED
                CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED ->
                    CameraAutoFocusState.PASSIVE_UNFOCUSED
                else -> CameraAutoFocusState.UNKNOWN
            },
            autoWhiteBalanceState = Camera2ControlController.awbStateOf(result.get(CaptureResult.CONTROL_AWB_STATE))
        )

        val nowMs = SystemClock.elapsedRealtime()
        val changedGeneration = this@GenerationCaptureCallback.session.lastGeneration != generation
        // Logs at most once every 5000 ms, plus immediately on the first result of a new
        // generation, since lastGeneration starts out different from it.
        if (changedGeneration || nowMs - this@GenerationCaptureCallback.session.lastLogElapsed >= 5000L) {
            this@GenerationCaptureCallback.session.lastGeneration = generation
            this@GenerationCaptureCallback.session.lastLogElapsed = nowMs
            // runCatching keeps a failure while gathering snapshots or formatting from escaping
            // the capture callback and skipping the activation step below.
            runCatching {
                val fr = this@GenerationCaptureCallback.session.frameRateCounter.snapshot()
                val prof = this@GenerationCaptureCallback.session.captureSettings.snapshotStats()
                // The thermal lookup has its own runCatching, so a failure there logs
                // thermalStatus=null instead of dropping the whole line.
                val thermalStatus = runCatching {
                    (
                        this@GenerationCaptureCallback.session.context.getSystemService(Context.POWER_SERVICE)
                            as? PowerManager
                        )?.currentThermalStatus
                }.getOrNull()
                this@GenerationCaptureCallback.session.logger.info(
                    "frameRateDiag generation=$generation elapsedMs=$nowMs " +
                        "targetFps=${this@GenerationCaptureCallback.session.config.fps} " +
                        "threadNice=${Process.getThreadPriority(Process.myTid())} " +
                        "javaPriority=${Thread.currentThread().priority} " +
                        "halFrame=${result.frameNumber} " +
                        "sensorTsNs=${result.get(CaptureResult.SENSOR_TIMESTAMP)} " +
                        "captureCount=${fr.updateCount} captureFps=${fr.fpsEstimate} " +
                        "yuvCount=${prof.imageTiming.updateCount} yuvFps=${prof.imageTiming.fps} " +
                        "requestAeFps=${request.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE)} " +
                        "resultAeFps=${result.get(CaptureResult.CONTROL_AE_TARGET_FPS_RANGE)} " +
                        "aeMode=${result.get(CaptureResult.CONTROL_AE_MODE)} " +
                        "aeState=${result.get(CaptureResult.CONTROL_AE_STATE)} " +
                        "exposureNs=${result.get(CaptureResult.SENSOR_EXPOSURE_TIME)} " +
                        "frameDurationNs=${result.get(CaptureResult.SENSOR_FRAME_DURATION)} " +
                        "iso=${result.get(CaptureResult.SENSOR_SENSITIVITY)} " +
                        "eis=${result.get(CaptureResult.CONTROL_VIDEO_STABILIZATION_MODE)} " +
                        "ois=${result.get(CaptureResult.LENS_OPTICAL_STABILIZATION_MODE)} " +
                        "bufferLost=${this@GenerationCaptureCallback.session.bufferLostCount} " +
                        "captureFailed=${this@GenerationCaptureCallback.session.captureFailedCount} " +
                        "thermalStatus=$thermalStatus " +
                        "nv21P50Ms=${prof.stages["nv21Convert"]?.p50Ms} " +
                        "nv21P95Ms=${prof.stages["nv21Convert"]?.p95Ms} " +
                        "yuvTotalP95Ms=${prof.stages["frameTotal"]?.p95Ms} " +
                        this@GenerationCaptureCallback.session.extraDiagnostics?.invoke().orEmpty()
                )
            }
        }

        val controller = this@GenerationCaptureCallback.session.generationController
        // The check and the transition run under the controller's lock, so exactly one result per
        // generation moves CONFIGURED to ACTIVE. It is refused if a newer generation has replaced
        // this one, if the handle is gone, or if the state is anything but CONFIGURED.
        val activated = synchronized(controller) {
            if (generation != controller.generation ||
                controller.handle == null ||
                controller.state != Camera2SessionGenerationController.State.CONFIGURED
            ) {
                false
            } else {
                controller.state = Camera2SessionGenerationController.State.ACTIVE
                true
            }
        }
        // This block runs once per generation, on its first accepted result.
        if (activated) {
            this@GenerationCaptureCallback.session.logger.info(
                "firstCaptureResult generation=$generation frame=${result.frameNumber}"
            )
            // 重配置仍在进行时，将其标记为完成
            val tracker = this@GenerationCaptureCallback.session.reconfigureTimer
            val trackerState = tracker.state
            // A compare-and-set loop. If another thread changes the tracker state between get and
            // compareAndSet, the loop reads again. It stops once the status is no longer pending
            // or the COMPLETED copy is stored.
            while (true) {
                val current = trackerState.get()
                if (!CameraFormatReconfigureDiagnostics.isReconfiguring(current.stage)) break
                val completed = current.copy(
                    stage = CameraFormatReconfigureStage.COMPLETED,
                    elapsedMs = tracker.elapsed()
                )
                if (trackerState.compareAndSet(current, completed)) break
            }
            // Offsets are computed at most once per generation, and both use the same ref instant
            // so the two time bases line up against one reference.
            if (this@GenerationCaptureCallback.session.lastOffsetGeneration != generation) {
                val ref = System.nanoTime()
                this@GenerationCaptureCallback.session.offsetA = CameraSession.timestampOffset(
                    this@GenerationCaptureCallback.session.timeBaseA,
                    ref
                )
                this@GenerationCaptureCallback.session.offsetB = CameraSession.timestampOffset(
                    this@GenerationCaptureCallback.session.timeBaseB,
                    ref
                )
                this@GenerationCaptureCallback.session.lastOffsetGeneration = generation
            }
            // The order matters to listeners: the capture state becomes RUNNING, and only then is
            // the first preview frame announced.
            this@GenerationCaptureCallback.session.setState(CameraCaptureState.RUNNING)
            this@GenerationCaptureCallback.session.listener.onCameraFirstPreviewFrame()
            // The empty block takes and releases stateLock, so this thread waits until any other
            // thread holding that lock has left its critical section.
            synchronized(this@GenerationCaptureCallback.session.stateLock) {}
        } else if (controller.state != Camera2SessionGenerationController.State.ACTIVE) {
            this@GenerationCaptureCallback.session.logger.warn(
                "firstCaptureResult rejected " +
                    "expected=$generation current=${controller.generation} " +
                    "state=${controller.state}"
            )
        }
    }

    override fun onCaptureFailed(
        session: CameraCaptureSession,
        request: CaptureRequest,
        failure: CaptureFailure
    ) {
        // Failures from superseded sessions are not counted, so captureFailedCount in the
        // diagnostic log covers only the current generation.
        if (!this@GenerationCaptureCallback.session.generationController.isCurrent(session, generation)) return
        this@GenerationCaptureCallback.session.captureFailedCount++
    }
}
