/*
 * Chooses which camera feeds the video session and sets manual camera controls by turning
 * normalized values into Camera2 capture request keys. When the session is active, a camera switch
 * becomes a tracked switch operation handed to selectSharedSource. When the session is idle or
 * stopped, the standby camera source is simply replaced. Selection and snapshot changes run under
 * callbackDispatcher.lock, and executePending runs in a finally block after that lock is released,
 * so queued callbacks never run while the lock is held. Control setters go through
 * getSession().controls and return integer codes: 0 for success, -1 busy, -2 no session or device,
 * -3 unsupported, -4 argument out of range, -5 stopping or not running.
 */
package com.yy.yycampro.camera.impl

import android.content.Context
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.os.SystemClock
import com.yy.yycampro.camera.api.CameraCaptureState
import com.yy.yycampro.camera.api.CameraExposureMode
import com.yy.yycampro.camera.api.CameraFocusMode
import com.yy.yycampro.camera.api.CameraOperationType
import com.yy.yycampro.camera.api.CameraStabilizationMode
import com.yy.yycampro.camera.api.ICameraCaptureService
import com.yy.yycampro.camera.impl.capture.Camera2VideoSource
import com.yy.yycampro.camera.log.CameraLog
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionException
import com.yy.yycampro.video.api.VideoSessionState
import com.yy.yycampro.video.pipeline.DefaultVideoSession
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import unnamed.AsyncFrameSnapshotObserver
import unnamed.AsyncPlayerConfig
import unnamed.AsyncSnapshotOptions
import unnamed.CameraAsyncSnapshot
import unnamed.CameraCaptureConfig
import unnamed.CameraEventSource
import unnamed.CameraLensEnumerator
import unnamed.CameraPreviewController
import unnamed.CameraSourceHost
import unnamed.CaptureController
import unnamed.CaptureLifecycle
import unnamed.FrameObserverHost
import unnamed.FramePipelineConfigurer
import unnamed.FramePipelineController
import unnamed.TrampolineExecutor
import unnamed.VideoSessionController
import unnamed.VideoSource
import unnamed.VideoSourceSelection
import unnamed.VideoSourceState

// This file is an excerpt of CameraCaptureServiceImpl. It holds its camera selection,
// source switching and camera control setters, with the fields they use.
// Members used here and declared in other parts of the class:
// private fun cameraSpec(front: Boolean): VideoSource.Camera2Source?
// private fun captureStopPending(): Boolean
// private fun createOperation(type: CameraOperationType, generation: Long, targetFront: Boolean?): PendingOperation
// fun dispatchCameraEvent(action: (CameraEventHandler) -> Unit)
// private fun getSession(): CameraSession?
// private fun newCameraSource(context: Context, spec: VideoSource.Camera2Source, generation: Long): Camera2VideoSource
// fun selectSharedSource(spec: VideoSource, generation: Long? = ..., cameraSwitch: Boolean = ...): CompletableFuture<VideoSourceSelection>
// private fun startOperation(operation: PendingOperation)
// private fun updateSnapshotObserver()
// val state: StateFlow<CameraCaptureState>
// val isCameraSwitching: Boolean
// class PendingOperation
// class ReconfigureOperation
// class RetiringResources
// and the initialisation of the non-null properties declared below.
@ServiceRegister(serviceInterface = ICameraCaptureService::class)
class CameraCaptureServiceImpl : ICameraCaptureService,
        CaptureLifecycle,
        CameraPreviewController,
        CaptureController,
        FramePipelineConfigurer,
        VideoSessionController,
        AsyncPlayerConfig,
        FrameObserverHost,
        FramePipelineController,
        CameraSourceHost,
        CameraEventSource {

    /**
     * Its lock serializes camera selection and snapshot changes. Each of those methods calls
     * executePending once the lock has been released.
     */
    private val callbackDispatcher: TrampolineExecutor

    /**
     * Holds the options after setAsyncFrameSnapshotObserver has clamped them, never the raw caller
     * values.
     */
    @Volatile
    private var asyncSnapshotOptions: AsyncSnapshotOptions

    private val asyncSnapshotChannel: CameraAsyncSnapshot

    /**
     * Set together with asyncSnapshotOptions under the dispatcher lock. Null means no snapshot
     * observer is installed.
     */
    @Volatile
    private var asyncSnapshotObserver: AsyncFrameSnapshotObserver? = null

    /**
     * Needed to build camera sources. When it is null, selectCameraById returns -2, but the idle
     * path of selectCamera throws from checkNotNull.
     */
    private var boundContext: Context? = null

    /**
     * On the idle selection path this points at the same object as standbyCamera.
     */
    @Volatile
    internal var cameraSource: Camera2VideoSource? = null

    /**
     * Cleared whenever a non-null snapshot observer is installed.
     */
    private var releaseCompletion: CompletableFuture<Unit>? = null

    /**
     * A non-null value blocks installing a snapshot observer: setAsyncFrameSnapshotObserver fails
     * its check and throws.
     */
    private var retiringResources: RetiringResources? = null

    /**
     * Written only on the idle selection path, together with standbyCamera and standbyConfig.
     */
    @Volatile
    internal var selectedSpec: VideoSource? = null

    /**
     * Tags both new switch operations and new camera sources, so each one is tied to the
     * generation that was current when it was created.
     */
    @Volatile
    internal var sourceGeneration: Long = 0L

    /**
     * The previous instance is released before a new one is assigned, so at most one standby
     * source is alive at a time.
     */
    @Volatile
    private var standbyCamera: Camera2VideoSource? = null

    @Volatile
    private var standbyConfig: CameraCaptureConfig? = null

    /**
     * Set to true by every idle-path camera selection, whether by facing or by id.
     */
    private var standbySwitchFormatPending: Boolean = false

    @Volatile
    internal var videoSession: DefaultVideoSession? = null

    internal val component: String

    internal val _sourceState: MutableStateFlow<VideoSourceState>

    @Volatile
    private var config: CameraCaptureConfig

    /**
     * compareAndSet from null allows only one pending switch. A second selection made while one is
     * pending gets -1.
     */
    private val pendingSwitchOperation: AtomicReference<PendingOperation?>

    /**
     * While this is non-null, every selection method refuses to act: -1 from the camera selectors,
     * a failed BUSY future from selectVideoSource.
     */
    private val reconfigureOperation: AtomicReference<ReconfigureOperation?>

    /**
     * Checks run in a fixed order, so the first failing one picks the code: no session -2, stop
     * pending -5, switch or reconfigure in progress -1, no camera with that facing -2. An active
     * session gets an asynchronous switch; otherwise the standby source is rebuilt synchronously.
     */
    override fun selectCamera(front: Boolean): Int {
        return try {
            synchronized(callbackDispatcher.lock) {
                if (videoSession == null) return -2
                if (captureStopPending()) return -5
                if (isCameraSwitching || reconfigureOperation.get() != null) return -1
                val spec = cameraSpec(front) ?: return -2
                // Asking for the camera that is already running is a no-op that returns 0, with no
                // event and no new source.
                if (_sourceState.value.spec == spec && state.value == CameraCaptureState.RUNNING) return 0
                // Any session state other than IDLE or STOPPED counts as live, so the switch must
                // go through an operation instead of swapping sources directly.
                if (_sourceState.value.sessionState !in listOf(VideoSessionState.IDLE, VideoSessionState.STOPPED)) {
                    val operation = createOperation(CameraOperationType.CAMERA_SWITCH, sourceGeneration, front)
                    // The operation is created before the CAS; if the CAS loses, that operation is
                    // dropped and never started.
                    if (!pendingSwitchOperation.compareAndSet(null, operation)) return -1
                    startOperation(operation)
                    dispatchCameraEvent { it.onCameraSwitchStarted(front) }
                    // The future is discarded. 0 here only means the switch was started, not that
                    // it finished.
                    return selectSharedSource(spec, cameraSwitch = true).let { 0 }
                }
                // Idle path: config, selectedSpec, standby camera and standby config are all
                // updated under the lock, so they describe the same camera afterwards.
                config = config.copy(isFrontCamera = front)
                selectedSpec = spec
                standbySwitchFormatPending = true
                // Releasing the old standby source first avoids two standby sources existing at
                // once.
                standbyCamera?.release()
                // checkNotNull throws IllegalStateException when no context is bound. The finally
                // block still drains pending callbacks.
                standbyCamera = newCameraSource(checkNotNull(boundContext), spec, sourceGeneration)
                standbyConfig = config
                cameraSource = standbyCamera
                0
            }
        } finally {
            callbackDispatcher.executePending()
        }
    }

    /**
     * Same flow as selectCamera, but the camera is named by id. A missing context is checked first
     * and reported as -2 instead of throwing.
     */
    override fun selectCameraById(cameraId: String): Int {
        return try {
            synchronized(callbackDispatcher.lock) {
                val packageContext = boundContext ?: return -2
                if (videoSession == null) return -2
                if (captureStopPending()) return -5
                if (isCameraSwitching || reconfigureOperation.get() != null) return -1
                val spec = VideoSource.Camera2Source(cameraId)
                if (_sourceState.value.spec == spec && state.value == CameraCaptureState.RUNNING) return 0
                // Facing is looked up from the id, so config.isFrontCamera and the
                // onCameraSwitchStarted argument match the chosen camera.
                val front = CameraLensEnumerator.isFrontCamera(packageContext, cameraId)
                if (_sourceState.value.sessionState !in listOf(VideoSessionState.IDLE, VideoSessionState.STOPPED)) {
                    val operation = createOperation(CameraOperationType.CAMERA_SWITCH, sourceGeneration, front)
                    if (!pendingSwitchOperation.compareAndSet(null, operation)) return -1
                    startOperation(operation)
                    dispatchCameraEvent { it.onCameraSwitchStarted(front) }
                    return selectSharedSource(spec, cameraSwitch = true).let { 0 }
                }
                config = config.copy(isFrontCamera = front)
                selectedSpec = spec
                standbySwitchFormatPending = true
                standbyCamera?.release()
                standbyCamera = newCameraSource(packageContext, spec, sourceGeneration)
                standbyConfig = config
                cameraSource = standbyCamera
                0
            }
        } finally {
            callbackDispatcher.executePending()
        }
    }

    /**
     * Reports failure through an exceptionally completed future rather than a return code. Unlike
     * the camera selectors, it does not check isCameraSwitching here and leaves that to
     * selectSharedSource.
     */
    override fun selectVideoSource(spec: VideoSource): CompletableFuture<VideoSourceSelection> {
        return try {
            synchronized(callbackDispatcher.lock) {
                CameraLog.log(CameraLog.Category.API, component) { "selectVideoSource $spec" }
                if (videoSession == null) {
                    return@synchronized CompletableFuture<VideoSourceSelection>().also {
                        it.completeExceptionally(
                            VideoSessionException(
                                VideoFailureReason.OPEN_FAILED,
                                "请先初始化视频会话"
                            )
                        )
                    }
                }
                // A pending stop and an active reconfiguration are both reported as
                // VideoFailureReason.BUSY.
                if (captureStopPending() || reconfigureOperation.get() != null) {
                    return@synchronized CompletableFuture<VideoSourceSelection>().also {
                        it.completeExceptionally(
                            VideoSessionException(
                                VideoFailureReason.BUSY,
                                "正在停止或重配采集规格"
                            )
                        )
                    }
                }
                selectSharedSource(spec)
            }
        } finally {
            callbackDispatcher.executePending()
        }
    }

    /**
     * Installing a non-null observer requires that no old camera resources are still retiring.
     * Passing null is always accepted and only updates the target and options.
     */
    fun setAsyncFrameSnapshotObserver(
        observer: AsyncFrameSnapshotObserver?,
        options: AsyncSnapshotOptions,
    ) {
        try {
            synchronized(callbackDispatcher.lock) {
                if (observer != null) {
                    check(retiringResources == null) { "旧相机资源尚未确认退出，不能启动截图回调线程" }
                    releaseCompletion = null
                }
                // Clamps every option. For example, maxSide 4000 becomes 1080 and 8 becomes 16,
                // cadence 30 ms becomes 100 ms, and a queue limit of 0 becomes 1.
                val boundedOptions = AsyncSnapshotOptions(
                    options.maxSide.coerceIn(16, 1080),
                    options.cadenceMs.coerceAtLeast(100L),
                    options.maxQueuedFrames.coerceAtLeast(1L)
                )
                // The fields are set before the channel and updateSnapshotObserver, so both see
                // the new observer and options.
                asyncSnapshotObserver = observer
                asyncSnapshotOptions = boundedOptions
                asyncSnapshotChannel.setSnapshotTarget(observer, boundedOptions)
                updateSnapshotObserver()
            }
        } finally {
            callbackDispatcher.executePending()
        }
    }

    /**
     * position is normalized: 0 maps to 0 diopters (infinity) and 1 maps to the device's closest
     * focus. Values outside 0..1 give -4; a camera without a positive minimum focus distance gives
     * -3.
     */
    override fun setCameraLensPosition(position: Float): Int {
        val cameraSession = getSession() ?: return -2
        val controller = cameraSession.controls
        val logScope = controller.logger
        KLog.i(logScope.category.tag, CameraLog.format(logScope.component, "设置手动镜头位置 normalized=$position"))
        if (position !in 0f..1f) {
            return -4
        }
        val minimumFocusDistance = controller.characteristicsHolder.source.cameraCharacteristics()
            ?.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE)
        // A missing or zero LENS_INFO_MINIMUM_FOCUS_DISTANCE means the lens cannot be focused
        // manually.
        if (minimumFocusDistance == null || minimumFocusDistance <= 0f) {
            return -3
        }
        // The position is stored and AF state is marked locked and MANUAL before the request, and
        // the request reads the position back from settingsRef.
        controller.settingsRef.updateAndGet { it.copy(manualFocusPosition = position) }
        controller.setAfLockState(true)
        controller.setFocusModeState(CameraFocusMode.MANUAL)
        // Focus distance is position times the minimum focus distance in diopters. Example:
        // minimum 10, position 0.5 gives 5 diopters. If characteristics vanish before the lambda
        // runs, it falls back to 0, which is infinity.
        return controller.afRequestRunner { builder ->
            val minimumDistance = controller.characteristicsHolder.source.cameraCharacteristics()
                ?.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) ?: 0f
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF)
            builder.set(
                CaptureRequest.LENS_FOCUS_DISTANCE,
                controller.settingsRef.get().manualFocusPosition * minimumDistance
            )
        }
    }

    override fun setCameraExposureLocked(lock: Boolean): Int {
        return getSession()?.controls?.setAeLock(lock) ?: -2
    }

    /**
     * Unlocking while a colour temperature, pending temperature vector or AWB preset is in use
     * restores auto white balance through restoreAutoWhiteBalance and returns that result,
     * skipping the plain unlock.
     */
    override fun setCameraAwbLocked(lock: Boolean): Int {
        val controller = getSession()?.controls ?: return -2
        val logScope = controller.logger
        CameraLog.log(logScope.category, logScope.component) { "setCameraAwbLocked lock=$lock" }
        if (!lock) {
            val usesAwbPreset = controller.settingsRef.get().temperatureConfigured ||
                    controller.pendingTemperatureVector != null ||
                    controller.settingsRef.get().awbPresetMode != null
            if (usesAwbPreset) {
                return controller.restoreAutoWhiteBalance()
            }
        }
        // Checked only after the unlock shortcut, so restoring from a preset does not depend on
        // AWB lock support.
        if (!controller.buildConfigSnapshot().awbLockSupported) {
            return -3
        }
        controller.settingsRef.updateAndGet { it.copy(awbLocked = lock) }
        return controller.afRequestRunner { builder -> builder.set(CaptureRequest.CONTROL_AWB_LOCK, lock) }
    }

    /**
     * Both locks are always attempted, even if the first fails. On failure the smaller code wins;
     * for example, AF 0 and AE -3 give -3.
     */
    override fun setCameraFocusAndExposureLocked(lock: Boolean): Int {
        val controller = getSession()?.controls ?: return -2
        val logScope = controller.logger
        KLog.i(logScope.category.tag, CameraLog.format(logScope.component, "同时设置对焦与曝光锁定 lock=$lock"))
        val afResult = controller.setAfLock(lock)
        val aeResult = controller.setAeLock(lock)
        return if (afResult == 0 && aeResult == 0) {
            0
        } else {
            minOf(afResult, aeResult)
        }
    }

    override fun setCameraFocusLocked(lock: Boolean): Int {
        return getSession()?.controls?.setAfLock(lock) ?: -2
    }

    /**
     * Maps 0..1 linearly onto the device's integer compensation range. Example: range -12..12 and
     * 0.75 give -12 + round(24 × 0.75) = 6, and 0.5 gives 0.
     */
    override fun setCameraExposureCompensation(compensation: Float): Int {
        val cameraSession = getSession() ?: return -2
        val exposure = cameraSession.controls.exposure
        val updateSettings = exposure.updateSettings
        val logScope = exposure.logger
        KLog.i(logScope.category.tag, CameraLog.format(logScope.component, "设置曝光补偿 normalized=$compensation"))
        if (compensation !in 0f..1f) {
            return -4
        }
        val range = exposure.characteristicsHolder.source.cameraCharacteristics()
            ?.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE)
        // A missing or single-value range leaves nothing to map onto, so -3.
        if (range == null || range.upper <= range.lower) {
            return -3
        }
        updateSettings { it.copy(exposureCompensation = compensation) }
        // Clearing manualExposure keeps auto exposure running so that the compensation takes
        // effect.
        updateSettings { it.copy(manualExposure = false) }
        return exposure.requestRunner { builder ->
            builder.set(
                CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
                range.lower + ((range.upper - range.lower) * compensation).roundToInt()
            )
        }
    }

    /**
     * The range is checked before the value: a degenerate range gives -3 and a value outside it
     * gives -4. Both bounds are inclusive. On success, the duration and manual flag are stored,
     * and the mode switch to MANUAL applies them.
     */
    override fun setCameraExposureDuration(durationSeconds: Float): Int {
        val cameraSession = getSession() ?: return -2
        val exposure = cameraSession.controls.exposure
        val logScope = exposure.logger
        val updateSettings = exposure.updateSettings
        KLog.i(logScope.category.tag, CameraLog.format(logScope.component, "设置曝光时长 seconds=$durationSeconds"))
        val durationRange = exposure.capabilitiesProvider().exposureTimeRange
        val upper = durationRange.upper
        val lower = durationRange.lower
        if (!(upper > lower)) {
            return -3
        }
        if (durationSeconds < lower || durationSeconds > upper) {
            return -4
        }
        updateSettings { it.copy(exposureDurationSeconds = durationSeconds) }
        updateSettings { it.copy(manualExposureDuration = true) }
        return exposure.setExposureMode(CameraExposureMode.MANUAL)
    }

    /**
     * Validates the same way as setCameraExposureDuration, against the ISO range: -3 for a
     * degenerate range, -4 for a value outside inclusive bounds. Then it stores the ISO, enables
     * it, and applies it through MANUAL exposure mode.
     */
    override fun setCameraExposureIso(iso: Float): Int {
        val cameraSession = getSession() ?: return -2
        val exposure = cameraSession.controls.exposure
        val logScope = exposure.logger
        val updateSettings = exposure.updateSettings
        KLog.i(logScope.category.tag, CameraLog.format(logScope.component, "设置手动 ISO iso=$iso"))
        val isoRange = exposure.capabilitiesProvider().isoRange
        val upper = isoRange.upper
        val lower = isoRange.lower
        if (!(upper > lower)) {
            return -3
        }
        if (iso < lower || iso > upper) {
            return -4
        }
        updateSettings { it.copy(manualIso = iso) }
        updateSettings { it.copy(manualIsoEnabled = true) }
        return exposure.setExposureMode(CameraExposureMode.MANUAL)
    }

    fun setCameraExposureMode(mode: CameraExposureMode): Int {
        val cameraSession = getSession() ?: return -2
        return cameraSession.controls.exposure.setExposureMode(mode)
    }

    /**
     * Normalized 0..1 coordinates are turned into a sensor metering rectangle. A null rectangle
     * counts as unsupported. The AE region is applied first, then a trigger request with AE
     * precapture start. The region callback fires only if the trigger succeeds.
     */
    fun setCameraExposurePoint(posX: Float, posY: Float): Int {
        val controller = getSession()?.controls ?: return -2
        val logScope = controller.logger
        KLog.i(logScope.category.tag, CameraLog.format(logScope.component, "设置测光点 normalized=($posX,$posY)"))
        if (posX !in 0f..1f || posY !in 0f..1f) {
            return -4
        }
        if (!controller.buildConfigSnapshot().exposurePointSupported) {
            return -3
        }
        val rectangle = controller.meteringRectangleAt(posX, posY) ?: return -3
        val point = posX to posY
        // The point is stored before either request, so it stays recorded even when a later
        // request fails.
        controller.settingsRef.updateAndGet { it.copy(exposurePoint = point) }
        val applyResult = controller.afRequestRunner { builder ->
            builder.set(CaptureRequest.CONTROL_AE_REGIONS, arrayOf(rectangle))
        }
        if (applyResult != 0) {
            return applyResult
        }
        val triggerResult = controller.triggerRequestRunner { builder ->
            builder.set(CaptureRequest.CONTROL_AE_REGIONS, arrayOf(rectangle))
            builder.set(
                CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START
            )
        }
        if (triggerResult == 0) {
            KLog.d(logScope.category.tag, CameraLog.format(logScope.component, "测光区域已应用 sensorRect=${rectangle.rect}"))
            // Receives a copy of the rectangle's Rect, not the instance held by the metering
            // rectangle.
            controller.onMeteringRegionApplied(Rect(rectangle.rect))
        }
        return triggerResult
    }

    /**
     * Resets focus to continuous auto, clears any held focus, lock, point and timing state, and
     * sets face detection to SIMPLE or OFF. It then sends an AF trigger cancel so that a running
     * single-shot focus does not linger.
     */
    fun setCameraFaceAutoFocusEnabled(enabled: Boolean): Int {
        val controller = getSession()?.controls ?: return -2
        val logScope = controller.logger
        KLog.i(logScope.category.tag, CameraLog.format(logScope.component, "设置人脸自动对焦 enabled=$enabled"))
        if (!controller.buildConfigSnapshot().faceDetectSupported) {
            return -3
        }
        // Stored before the request is applied, so a failing request still leaves the new flag in
        // settings.
        controller.settingsRef.updateAndGet { it.copy(faceAutoFocusEnabled = enabled) }
        controller.setFocusModeState(CameraFocusMode.CONTINUOUS_AUTO)
        controller.setFocusHeld(false)
        controller.setAfLockState(false)
        controller.setFocusPointState(null)
        controller.activeFocusRequest = null
        controller.focusStartedAt = 0L
        controller.focusCompletedAt = 0L
        controller.focusHoldUntil = 0L
        val applyResult = controller.afRequestRunner { builder ->
            builder.set(
                CaptureRequest.STATISTICS_FACE_DETECT_MODE,
                if (enabled) {
                    CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE
                } else {
                    CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF
                }
            )
        }
        if (applyResult != 0) {
            return applyResult
        }
        return controller.triggerRequestRunner { builder ->
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL)
        }
    }

    fun setCameraFocusMode(mode: CameraFocusMode): Int {
        val cameraSession = getSession() ?: return -2
        return cameraSession.controls.setFocusMode(mode)
    }

    /**
     * Switches to single-shot auto focus on the given normalized point. It applies the AF region,
     * then triggers AF start; on success it holds the focus for 3000 ms from now.
     */
    override fun setCameraFocusPoint(posX: Float, posY: Float): Int {
        val controller = getSession()?.controls ?: return -2
        val logScope = controller.logger
        KLog.i(logScope.category.tag, CameraLog.format(logScope.component, "设置对焦点 normalized=($posX,$posY)"))
        if (posX !in 0f..1f || posY !in 0f..1f) {
            return -4
        }
        if (!controller.buildConfigSnapshot().focusPointSupported) {
            return -3
        }
        val rectangle = controller.meteringRectangleAt(posX, posY) ?: return -3
        controller.setFocusModeState(CameraFocusMode.SINGLE_AUTO)
        controller.setFocusHeld(false)
        controller.setAfLockState(false)
        controller.setFocusPointState(posX to posY)
        val applyResult = controller.afRequestRunner { builder ->
            builder.set(CaptureRequest.CONTROL_AF_REGIONS, arrayOf(rectangle))
        }
        if (applyResult != 0) {
            return applyResult
        }
        val triggerResult = controller.triggerRequestRunner { builder ->
            builder.set(CaptureRequest.CONTROL_AF_REGIONS, arrayOf(rectangle))
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START)
        }
        if (triggerResult == 0) {
            // elapsedRealtime is monotonic, so the 3-second hold is not affected by wall-clock
            // changes.
            controller.focusHoldUntil = SystemClock.elapsedRealtime() + 3000L
            val focusLogScope = controller.logger
            KLog.d(
                focusLogScope.category.tag,
                CameraLog.format(focusLogScope.component, "对焦区域已应用 sensorRect=${rectangle.rect}")
            )
            controller.onFocusRegionApplied(Rect(rectangle.rect))
        }
        return triggerResult
    }

    /**
     * Reads the session state under stateLock. A released session or one with no open device gives
     * -2. A session that is not started, is stopping or is not RUNNING gives -5. Only a running
     * session forwards the mode to the controls.
     */
    override fun setCameraStabilizationMode(mode: CameraStabilizationMode): Int {
        val cameraSession = getSession() ?: return -2
        var result = -2
        synchronized(cameraSession.stateLock) {
            if (!cameraSession.released && cameraSession.deviceState.device != null) {
                result = if (cameraSession.started && !cameraSession.stopping &&
                    cameraSession.captureState.value == CameraCaptureState.RUNNING
                ) {
                    cameraSession.controls.setStabilizationMode(mode)
                } else {
                    -5
                }
            }
        }
        return result
    }

}
