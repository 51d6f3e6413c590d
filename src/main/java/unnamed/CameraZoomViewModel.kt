/*
 * Gives the UI camera zoom state through a CameraZoomRepository bound to this ViewModel's
 * coroutine scope. Each property is the repository's own flow or gesture listener, so the UI reads
 * the state the repository writes. Choosing a gear first emits it, then applies its zoom factor,
 * and reports the click only when camera statistics exist.
 */
package unnamed

import android.view.ScaleGestureDetector
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import tv.athena.live.beauty.component.focus.FocusComponentViewModel
import tv.athena.live.beauty.ui.zoom.CameraZoomRepository

class CameraZoomViewModel(
    beautyManager: BeautyManager,
    private val focusComponent: FocusComponentViewModel
) : ViewModel() {
    class ZoomViewModelTag {}

    /**
     * viewModelScope is cancelled when the ViewModel is cleared, which ends any repository work
     * launched in it.
     */
    val repository = CameraZoomRepository(beautyManager, viewModelScope, focusComponent)
    val zoomLimits = repository.zoomFlow
    val zoomFactorState = repository.zoomEnabled
    val zoomTipState = repository.gearViewVisible
    val selectedGear = repository.zoomGear
    val supportsZoom = repository.zoomSupported
    /**
     * Construction throws ClassCastException if the repository's listener is not a
     * SimpleOnScaleGestureListener.
     */
    val scaleGestureListener =
        repository.scaleGestureListener.value as ScaleGestureDetector.SimpleOnScaleGestureListener

    fun setZoomGear(value: CameraZoomRepository.ZoomGear) {
        BeautyLog.logInfo("CameraZoomRepository", "setCameraZoomGear: $value")
        repository.zoomGear.tryEmit(value)
        repository.performCameraZoom(value.gear, false)
        val statistics = focusComponent.previewRepo
        if (statistics != null) {
            val zoomFactor = value.gear
            BeautyLog.logDebug("CameraFillingLightStatistics", "reportCameraZoomGearClick: zoomFactor=$zoomFactor")
            val sceneParams = statistics.sceneTypeParams()
            val provider = statistics.provider.config.statisticsReportProvider
            // zoom_mult keeps one decimal place and is formatted in the default locale.
            provider.reportEvent(
                "60132415",
                "n2212",
                mapOf(
                    "trgr_scene_type" to sceneParams.toString(),
                    "zoom_mult" to String.format("%.1f", zoomFactor)
                )
            )
        }
    }

    override fun onCleared() {
        super.onCleared()
        BeautyLog.logInfo("CameraZoomViewModel", "onCleared")
        // Both factors are set back to 1.0 when the ViewModel is cleared.
        repository.lastScaleFactor = 1.0f
        repository.currentZoom = 1.0f
    }
}
