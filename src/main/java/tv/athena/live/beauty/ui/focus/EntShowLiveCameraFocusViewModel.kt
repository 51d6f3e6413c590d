/*
 * Holds the focus overlay's view state, built from the focus component's media repository and the
 * engine store. It keeps needCameraFocusFlow in step with live status and combines it with
 * focus-enabled and preview flows into isNeedCameraFocus, which the gesture listener reads.
 * isLocked and getExposureCompensation read the current repository on every call. onCleared resets
 * the double-click counters and stops the lock coordinator's collecting job.
 */
package tv.athena.live.beauty.ui.focus

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.focus.FocusComponentViewModel
import tv.athena.live.beauty.innovation.adapter.api.IYLKCameraApi
import tv.athena.live.beauty.utils.collectInScope
import tv.athena.live.beauty.utils.mapStateIn
import tv.athena.live.beauty.utils.mapToStateFlow
import unnamed.BeautyLog
import unnamed.CameraFocusRepository
import unnamed.ManagerEnterFrame

class EntShowLiveCameraFocusViewModel(
    val mediaSource: ManagerEnterFrame,
    val scope: CoroutineScope,
    val focusComponent: FocusComponentViewModel
) : ViewModel() {

    /**
     * These follow repoFlow and hold null while no repository is set.
     */
    val lastLockStatus = focusComponent.repoFlow.mapStateIn(viewModelScope) { it?.lastLockStatus }
    val focusLockResume = focusComponent.repoFlow.mapStateIn(viewModelScope) { it?.focusLockResume }
    val lastFocusPositionInPreview = focusComponent.repoFlow.mapStateIn(viewModelScope) { it?.lastFocusPositionInPreview }

    private val engineApi get() = mediaSource.store
    val beautyStateFlow = engineApi.beautyRepository.stateFlow
    val liveRepository = engineApi.timerHelper
    val needCameraFocusFlow = MutableStateFlow(false)

    val lockCoordinator = CameraFocusResetRepository(
        mediaSource, scope, focusComponent
    )

    val mEntShowLiveCameraFocusRepository by lazy {
        EntShowLiveCameraFocusRepository(mediaSource.provider)
    }

    /**
     * Kotlin runs initializers in source order, so this block must stay below liveRepository and
     * needCameraFocusFlow, which it uses.
     */
    init {
        collectLiveRepository()
    }

    /**
     * True only when focus is enabled, the preview is running and the session is live. It is false
     * until first collected, because of SharingStarted.Lazily.
     */
    val isNeedCameraFocus: StateFlow<Boolean> = combine(
        engineApi.effectDataSource.focusEnabledFlow(),
        focusComponent.previewFlow,
        needCameraFocusFlow
    ) { focusEnabled, isPreviewing, needFocus ->
        focusEnabled == true && isPreviewing == true && needFocus
    }.stateIn(viewModelScope, SharingStarted.Lazily, false)

    private fun collectLiveRepository() {
        // Seeds the flag from the current live status, then the collector keeps it updated, with a
        // null status counted as not live.
        viewModelScope.launch {
            needCameraFocusFlow.value = liveRepository.liveStatusFlow().value == true
        }
        liveRepository.liveStatusFlow().collectInScope(viewModelScope) { isLive ->
            needCameraFocusFlow.value = isLive == true
        }
    }

    fun isLocked(): Boolean {
        return (focusComponent.repoFlow.value as CameraFocusRepository?)?.isFocusAndExposureLocked() ?: false
    }

    /**
     * Returns the camera's value when available, 0 when the repository has no camera API, and 1
     * when there is no repository.
     */
    fun getExposureCompensation(): Float {
        val mediaRepository = focusComponent.repoFlow.value as CameraFocusRepository?
        if (mediaRepository != null) {
            val api: IYLKCameraApi? = mediaRepository.getCameraApi()
            if (api != null) {
                val cameraExposureCompensation = api.getCameraExposureCompensation()
                BeautyLog.logInfo("EntShowMediaRepository", "getCameraExposureCompensation: value=$cameraExposureCompensation")
                return cameraExposureCompensation
            }
            return 0.0f
        }
        return 1.0f
    }

    public override fun onCleared() {
        super.onCleared()
        BeautyLog.logInfo(TAG, "onCleared")
        // Touching the lazy repository here creates it if it wasn't used yet, then starts both
        // counters over.
        mEntShowLiveCameraFocusRepository.apply {
            constClickState = EntShowLiveCameraFocusRepository.ConstClickState()
            onceClickState = EntShowLiveCameraFocusRepository.OnceClickState()
        }
        lockCoordinator.collectJob?.cancel()
    }

    companion object {
        private const val TAG = "EntShowLiveCameraFocusViewModel"
    }
}
