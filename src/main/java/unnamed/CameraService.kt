/*
 * Camera-side state the focus, zoom and light features follow: the identified face, whether focus
 * may follow the face (while face identification runs), the smart-light state, preview, lens and
 * PK mode, and whether zoom must go back to its first gear. The camera api comes from the engine
 * on each call.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.innovation.adapter.api.IYLKCameraApi
import tv.athena.live.beauty.ui.focus.CameraFocusResetRepository

class CameraService(private val engine: BeautyEngineApi) : FaceIdentifyCallback {
    val faceIdentifier = MutableStateFlow<CameraFocusResetRepository.ResetState.FaceIdentifier?>(null)
    private val focusEnabled = MutableStateFlow(false)
    val lightState = MutableStateFlow(false)
    val cameraPreviewed = MutableStateFlow(true)
    private val frontCamera by lazy { MutableStateFlow(currentCameraApi()?.isFrontCamera() ?: true) }
    val pkState = MutableStateFlow<PlaybackModeHolder?>(null)
    val zoomReset = MutableStateFlow<Boolean?>(false)

    fun currentCameraApi(): IYLKCameraApi? = engine.getYlkCameraApi()

    fun faceIdentifierFlow(): StateFlow<CameraFocusResetRepository.ResetState.FaceIdentifier?> = faceIdentifier

    fun focusEnabledFlow(): StateFlow<Boolean> = focusEnabled

    fun getLightStateFlow(): StateFlow<Boolean> = lightState

    fun cameraPreviewedFlow(): StateFlow<Boolean> = cameraPreviewed

    fun frontCameraFlow(): MutableStateFlow<Boolean> = frontCamera

    fun pkStateFlow(): StateFlow<PlaybackModeHolder?> = pkState

    fun zoomResetState(): StateFlow<Boolean?> = zoomReset

    override fun onStarted(enabled: Boolean) {
        focusEnabled.value = enabled
        if (!enabled) faceIdentifier.value = null
    }

    fun destroy() {
        faceIdentifier.value = null
        focusEnabled.value = false
    }
}
