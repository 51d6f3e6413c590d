/*
 * Keeps the state used to restore camera focus and exposure: last exposure, focus lock, last focus
 * preview info, current preview rect and a reset flag, each in a MutableStateFlow. Callers change
 * this state through the update, set and cancel methods. clearAllStates returns every flag to its
 * start value. All coroutines run in a scope on the Main dispatcher with a SupervisorJob, so a
 * failing collector does not cancel the others. When the object is built it turns off camera
 * recovery and starts one collector for each of four streams.
 */
package tv.athena.live.beauty.ui.focus

import android.graphics.Rect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import tv.athena.live.beauty.innovation.adapter.api.IYLKCameraApi
import unnamed.AxisCenter
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.CameraFocusRepository
import unnamed.FocusBlackConfig

class CameraFocusResumeHelper internal constructor(
    private val cameraContext: BeautyManager,
    cameraRepository: CameraFocusRepository
) {

    /**
     * The scope is never tied to a lifecycle here. Its collectors keep running for as long as the
     * scope is alive.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private val previewRect = MutableStateFlow<PreviewInfo?>(null)

    object ExposureDefaults {
        // The service is looked up again on every read, so the value follows the current camera
        // API. It falls back to 0.5f when the lookup chain gives null.
        val defaultExposureCompensation: Float
            get() = (AxisCenter.serviceLookup.getService(IYLKCameraApi::class.java) as IYLKCameraApi?)?.getCameraExposureCompensation()
                ?: 0.5f
    }


    internal val resetActive = MutableStateFlow(false)

    private val lensState = cameraContext.store.stickerManager

    private val focusFlowSource = cameraContext.store.effectDataSource

    private val exposureFlow = focusFlowSource.faceIdentifierFlow()

    private val focusSettings = cameraContext.store.beautyRepository

    private var resetJob: Job? = null


    /**
     * null means no exposure is remembered. clearAllStates also resets it to null.
     */
    private val lastExposure = MutableStateFlow<Float?>(null)


    private var lockJob: Job? = null

    //true表示锁定了画面，不能再对焦了
    private val lockFocusState = MutableStateFlow(false)

    /**
     * only readOnlyState，不要写
     */
    internal val lockFocusStateReadOnly = lockFocusState


    private var focusCollector: FocusBlackConfig? = null
    private var resumeJob: Job? = null


    private val lastFocusState = MutableStateFlow<PreviewInfo?>(null)

    //只读的涉及，
    internal val lastFocusStateReadOnly = lastFocusState


    /**
     * This is read from the store on every access and may be null. Each call made through it with
     * ?. is then skipped.
     */
    val cameraApi
        get() = cameraContext.store.ylkCameraApi


    init {
        // If cameraApi is null at this point, recovery is never turned off.
        cameraApi?.setCameraRecoveryStateEnable(false)

        scope.launch {
            exposureFlow.collect {
            }
        }
        scope.launch {
            lockFocusState.collect {
            }
        }

        // Unconfined runs this collector right away in the thread that emits, up to its first
        // suspension, instead of posting the work to Main.
        scope.launch(Dispatchers.Unconfined) {
            previewRect.collect {
            }
        }
        scope.launch {
            resetActive.collect {
            }
        }
    }


    fun cancelLockFocus(from: String) {
        BeautyLog.logInfo(
            "CameraFocusResumeHelper",
            "cancelLockFocus: from=$from, beforeLock=${lockFocusState.value}"
        )
        // tryEmit on a MutableStateFlow always succeeds. Emitting a value equal to the current one
        // does not wake collectors.
        lockFocusState.tryEmit(false)
    }


    /**
     * 关闭的时候，会清空
     */
    fun clearAllStates() {
        BeautyLog.logInfo(
            "CameraFocusResumeHelper",
            "clearAllStates"
        )
        // Clears the lock through cancelLockFocus so the unlock is logged with this caller as its
        // source.
        cancelLockFocus("clearAllStates")
        lastExposure.value = null
        lastFocusState.value = null
        resetActive.tryEmit(false)
    }


    fun focusAt(
        targetX: Float,
        targetY: Float
    ) {
        // A null cameraApi makes this comparison false, so no focus is set. Coordinates are in
        // preview space.
        if (cameraApi?.isCameraFocusSupported() == true) {
            cameraApi?.setCameraFocusPositionInPreview(
                targetX,
                targetY
            )
        }
    }

    fun updateLastExposureValue(value: Float) {
        BeautyLog.logInfo(
            "CameraFocusResumeHelper",
            "updateLastExposureValue: value=$value, default=${ExposureDefaults.defaultExposureCompensation}"
        )
        lastExposure.value = value
    }

    fun updateLastFocusLocked(value: Boolean) {
        BeautyLog.logInfo(
            "CameraFocusResumeHelper",
            "updateLastFocusLocked: status=$value"
        )
        lockFocusState.tryEmit(value)
    }

    fun setPreviewRect(previewInfo: PreviewInfo) {
        BeautyLog.logInfo(
            "CameraFocusResumeHelper",
            "setPreviewRect: $previewInfo"
        )
        // PreviewInfo is a data class and Rect overrides equals. Setting the same sizes again
        // therefore does not wake the previewRect collector.
        previewRect.tryEmit(previewInfo)
    }

    data class PreviewInfo(
        val previewRect: Rect,
        val focusViewRect: Rect,
    )

}
