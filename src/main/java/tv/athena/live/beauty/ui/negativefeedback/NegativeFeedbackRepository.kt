/*
 * Turns four camera conditions into delayed, rate-limited toasts on one shared flow: a shake flag,
 * a face-not-detected flag, a dirty-lens flag and a portrait-deviation flag. The last two are
 * derived from identifyResult. The face flag is combined from face-detected, emoji and
 * face-detect-enabled state. The identifier listener and shake listener both receive this
 * repository, and the accelerometer is registered at the end of init. Initialization order
 * matters: isDebug must exist before toastTime reads it, and every condition flow must be
 * assigned before handleToast starts collecting it.
 */
package tv.athena.live.beauty.ui.negativefeedback

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.effect.api.inner.IInnerEffectComponentApi
import tv.athena.live.beauty.component.negative.NegativeComponent
import tv.athena.live.beauty.ui.bridge.getCommonSingleService
import tv.athena.live.beauty.utils.ScopeUtils
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.identifier.negative.INegativeFeedbackListener
import unnamed.BeautyDataHolder
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.DirtyStateFlow
import unnamed.FeedbackHolder
import unnamed.MotionSensorListener
import unnamed.NegativeFeedbackToast
import unnamed.NegativeIdentifyListener
import unnamed.PortraitDeviateFlow
import unnamed.SystemServices
import unnamed.ToastTime

class NegativeFeedbackRepository(
    val beautyManager: BeautyManager, component: NegativeComponent,
    val videoEffectService: IVideoEffectService, val scope: CoroutineScope,
    /** Debug sink: receives a field map of every identify result together with this repository. */
    private val devInfoCallback: ((HashMap<String, Any>, NegativeFeedbackRepository) -> Unit)? = null
) {

    val dataHolder: BeautyDataHolder = beautyManager.store.getTimerHelper()

    /**
     * Starts as null, so DirtyStateFlow and PortraitDeviateFlow begin from an empty result; the
     * identifier listener is handed this repository to work with it.
     */
    val identifyResult = MutableStateFlow<INegativeFeedbackListener.NegativeFeedbackData?>(null)

    /** Debug builds use shorter toast intervals. */
    private val isDebug: Boolean = beautyManager.config.isDebuggable

    // 镜头是否晃动
    val isShaking = MutableStateFlow(false)

    /**
     * Holds a plain Double, starting at 0.0.
     */
    val shakeIntensity = MutableStateFlow(0.0)

    // 各提示的延迟与重复间隔
    val toastTime = ToastTime().apply {
        dirtyTime = 30000L
        portraitDeviateTime = 300000L
        shakeTime = 30000L
        faceNotDetectedTime = 60000L
        resetTime = 1800000L
        // 调试模式下缩短间隔
        if (isDebug) {
            dirtyTime = 10000L
            portraitDeviateTime = 70000L
            resetTime = 180000L
        }
    }

    /**
     * Lazy, so the main-looper Handler is created on first access rather than during property
     * initialization.
     */
    val handler by lazy { Handler(Looper.getMainLooper()) }

    val effectApi = beautyManager.componentManager.getComponentApi(IInnerEffectComponentApi::class.java)

    // The store exposes the face-identifier result as getRecordingFlow and its enabled switch as
    // getEffectSelectionFlow (both owned by FaceIdentifierRepository).
    val faceDetectedFlow: StateFlow<Boolean> = component.manager.store.recordingFlow

    val faceDetectEnabledFlow: StateFlow<Boolean> = component.manager.store.effectSelectionFlow

    // 运动传感器 监听器
    val shakeDetector: MotionSensorListener

    // Toast通知
    val toastFlow: MutableSharedFlow<NegativeFeedbackToast>

    // 人脸检测不到: true/false - 没/有
    val isFaceNotDetected: StateFlow<Boolean>

    // 镜头有污渍
    val isDirty: StateFlow<Boolean?>

    // 人像位置偏离
    val isPortraitDeviate: StateFlow<Boolean?>

    /**
     * The assignments of the vals declared above happen here, and each one must come before the
     * handleToast call that reads it.
     */
    init {
        val config = beautyManager.config
        // The fallback is a constant false flow, so combine still runs and an applied emoji is
        // never counted when the effect API is missing.
        val commonEmojiFlow = effectApi?.isCommonEmojiFlow() ?: MutableStateFlow(false).also {
            BeautyLog.logError(
                TAG,
                "mIsApplyEmojiStateFlow: invalid, effectApi:$effectApi"
            )
        }

        // True only when face detection is enabled, no common emoji is applied and no face is
        // seen. For example, enabled=true, emoji=false, detected=false gives true, and turning
        // detection off gives false. Lazily means combining starts with the first collector, the
        // handleToast call below, and the value is false until then.
        isFaceNotDetected = combine(faceDetectedFlow, commonEmojiFlow, faceDetectEnabledFlow) { isFaceDetected, isApplyEmoji, isFaceDetectEnabled ->
            isFaceDetectEnabled && !isApplyEmoji && !isFaceDetected
        }.stateIn(scope, SharingStarted.Lazily, false)

        BeautyLog.logDebug(TAG, "init negativeFeedbackIdentifier ${videoEffectService.getNegativeFeedbackIdentifier()}")
        // Does nothing when the service has no identifier. Because setIdentifyInterval is called
        // twice, the interval is left at 0.0.
        videoEffectService.getNegativeFeedbackIdentifier()?.let {
            it.setIdentifyInterval(1.0)
            it.setFaceCountOptEnable(false)
            it.setFaceArea(0.1f)
            it.setIdentifyInterval(0.0)
            it.setIdentifyListener(NegativeIdentifyListener(this))
        }

        // Unconfined runs this body at once on the current thread, so the lazy handler is created
        // during init.
        scope.launch(Dispatchers.Unconfined) { handler }

        // Collected in ScopeUtils.appScope, not scope, and started eagerly. The initial null
        // counts as "not triggered" in handleToast because only true fires.
        isDirty = DirtyStateFlow(identifyResult)
            .stateIn(ScopeUtils.appScope, SharingStarted.Eagerly, null)

        isPortraitDeviate = PortraitDeviateFlow(identifyResult)
            .stateIn(ScopeUtils.appScope, SharingStarted.Eagerly, null)

        // No replay and no buffer: emit suspends until current subscribers take the toast, and a
        // toast emitted with no subscriber is dropped.
        toastFlow =
            MutableSharedFlow()

        // Shake and face toasts pass fixed 30 s and 60 s delays, and with isPostDelayed false
        // their pending toast job is cancelled when the condition clears.
        toastFlow.handleToast(
            isShaking, NegativeFeedbackToast(
                30000L, config.context.getString(R.string.beauty_snapshot_toast_camera_shake2),
                "镜头晃动Shake", "0049"
            ), toastTime.resetTime, false
        )
        toastFlow.handleToast(
            isFaceNotDetected, NegativeFeedbackToast(
                60000L,
                config.context.getString(R.string.beauty_snapshot_toast_camera_face_not_detected2),
                "人脸检测不到FaceNotDetected", "0050"
            ), toastTime.resetTime, false
        )
        // Dirty and portrait toasts use toastTime delays and pass isPostDelayed true, so clearing
        // the condition does not cancel their toast job explicitly.
        toastFlow.handleToast(
            isDirty, NegativeFeedbackToast(
                toastTime.dirtyTime, config.context.getString(R.string.beauty_snapshot_toast_camera_dirty2),
                "镜头有污渍Dirty", "0052"
            ), toastTime.resetTime, true
        )
        toastFlow.handleToast(
            isPortraitDeviate, NegativeFeedbackToast(
                toastTime.portraitDeviateTime,
                config.context.getString(R.string.beauty_snapshot_toast_camera_portrait_deviate2),
                "人像位置偏离PortraitDeviate", "0053"
            ), toastTime.resetTime, true
        )
        BeautyLog.logDebug(TAG, "init")

        //运动传感器 监听器初始化
        val detector = MotionSensorListener()
        // Three zeroed axes seed the listener's previous reading before any sensor event arrives.
        detector.lastValues.fill(0f)
        detector.accelerations.clear()
        BeautyLog.logDebug("ShakeDetector", "start")
        getCommonSingleService()
        val sensorManager = SystemServices.getService("sensor") as SensorManager
        detector.sensorManager = sensorManager
        val defaultSensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // Without an accelerometer the listener is never registered, so it gets no sensor events.
        if (defaultSensor != null) {
            detector.sensorManager?.registerListener(detector, defaultSensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
        shakeDetector = detector
        // Assigned after registration with the sensor manager.
        shakeDetector.feedback = FeedbackHolder(this)

        // Hands every identify result, with the shake state, to the debug sink.
        devInfoCallback?.let { callback ->
            scope.launch {
                identifyResult.collect { data ->
                    data ?: return@collect
                    val map = hashMapOf<String, Any>(
                        "fuzzyType" to data.fuzzyType,
                        "detectionScore" to data.detectionScore,
                        "facePosition" to data.facePosition,
                        "isShaking" to isShaking.value,
                    )
                    callback(map, this@NegativeFeedbackRepository)
                }
            }
        }
    }

    // 状态持续 toast.monitorTime 后发出提示，interval 内不重复
    fun MutableSharedFlow<NegativeFeedbackToast>.handleToast(
        flow: StateFlow<Boolean?>, toast: NegativeFeedbackToast, interval: Long, isPostDelayed: Boolean
    ) {
        // Local to this call, so each condition flow passed in keeps its own pair of jobs.
        var toastJob: Job? = null
        var delayJob: Job? = null
        scope.launch {
            // Every new value cancels the pending delay, so a toast needs the condition to stay
            // true for the full delay. For example, with dirtyDelay 30000 the flag must stay true
            // for 30 s with no new value before the toast is sent.
            flow.collect { isTriggered ->
                delayJob?.cancel()
                // Both false and null are treated as "condition absent".
                if (isTriggered != true) {
                    if (!isPostDelayed) {
                        toastJob?.cancel()
                    }
                    return@collect
                }
                delayJob = launch {
                    delay(toast.monitorTime)
                    // Skips the toast while the last one's interval window is still active.
                    if (toastJob?.isActive == true) return@launch
                    // The job emits the toast and then stays alive for interval, so its isActive
                    // flag marks the no-repeat window.
                    toastJob = scope.launch {
                        this@handleToast.emit(toast)
                        delay(interval)
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "NegativeFeedbackRepository"
    }
}
