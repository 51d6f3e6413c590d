/*
 * A registered ICameraProSetService that forwards almost every call to one CameraProSetViewModel,
 * built from the application context on first use. Callers read and drive zoom, white balance,
 * ISO, EV and panel state through MutableStateFlow instances owned by that view model. Writes go
 * in as tryEmit calls. The panel visibility methods start and stop the view model's slide update
 * loop, and the reset path clears stored preferences before pushing defaults into each flow.
 */
package com.yy.yycampro.home.main.ui.bottom

import android.app.Application
import androidx.core.content.edit
import com.yy.yycampro.camera.api.CameraAwbPreset
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import unnamed.AppContextHolder
import unnamed.CoroutineScopes
import unnamed.EvVersion
import unnamed.IsoObservation
import unnamed.WbState
import unnamed.ZoomValue

@ServiceRegister(serviceInterface = ICameraProSetService::class)
class CameraProSetService : ICameraProSetService {

    /**
     * Kotlin's default lazy is synchronized, so all callers share one instance and construction
     * happens on the first call that needs it.
     */
    private val cameraProViewModel : CameraProSetViewModel by lazy {
        createCameraProViewModel()
    }

    companion object {
        private const val TAG = "CameraProSetViewModel"

        @JvmStatic
        fun createCameraProViewModel(): CameraProSetViewModel {
            val context = AppContextHolder.getAppContext()
            return CameraProSetViewModel(context as Application)
        }
    }

    override fun calculateProgressPercent(current: Float, min: Float, max: Float): Int {
        return CameraProSetViewModel.toPercent(current, min, max)
    }

    override fun getCameraAwbPresets(): List<CameraAwbPreset> {
        // Keeps the view model's order and drops presets missing from supportedPresets; for
        // example [A, B, C] with supported {A, C} gives [A, C].
        val supportAwbPresets = cameraProViewModel.awbPresets
        val supportWbModeSet = CameraAwbPresetSupport.supportedPresets
        return supportAwbPresets.filter {
            supportWbModeSet.contains(it)
        }
    }

    override fun getCameraIsoRange(): FloatArray {
        return cameraProViewModel.isoRange
    }

    /**
     * Returns the live mutable flow, so a caller that emits into it changes the same state this
     * service writes.
     */
    override val evFlow: MutableStateFlow<EvVersion>
        get() = cameraProViewModel.evFlowCopy

    override fun getEvValue(): EvVersion {
        return cameraProViewModel.loadEvState()
    }

    override val ISOFlow: MutableStateFlow<IsoSetting>
        get() = cameraProViewModel.isoFlowCopy

    override fun getISOValue(): IsoSetting {
        return cameraProViewModel.loadIsoState()
    }

    /**
     * Reads through loadIsoFromSdk instead of the stored state that loadIsoState returns.
     */
    override fun getISOValueFromNative(): IsoSetting {
        return cameraProViewModel.loadIsoFromSdk()
    }

    override val progressIsoFlow: MutableStateFlow<IsoObservation>
        get() = cameraProViewModel.isoRangeFlowCopy

    override val progressWbFlow: MutableStateFlow<IsoObservation>
        get() = cameraProViewModel.isoObservationFlowCopy

    override val stateFlow: MutableStateFlow<State>
        get() = cameraProViewModel.stateFlowCopy

    override val WBFlow: MutableStateFlow<WbState>
        get() = cameraProViewModel.wbFlowCopy

    override fun getWbContinuousRange(): ClosedFloatingPointRange<Float>? {
        return cameraProViewModel.continuousWbRange
    }

    override fun getWbProgress(current: Float): Int {
        return cameraProViewModel.kelvinToPercent(current)
    }

    override fun getWbValue(): WbState {
        return cameraProViewModel.loadWbState()
    }

    override fun getWbValueFromNative(): WbState {
        return cameraProViewModel.getWbValueFromNative()
    }

    override val zoomFlow: MutableStateFlow<ZoomValue>
        get() = cameraProViewModel.zoomFlowCopy

    override fun getZoomMaxValue(): Float {
        return cameraProViewModel.maxZoom
    }

    override val zoomValue: ZoomValue
        get() = cameraProViewModel.loadZoomState()

    override fun isSupportISO(): Boolean {
        KLog.d(TAG, "isSupportISO(cached): ${cameraProViewModel.isoSupported}")
        return cameraProViewModel.isoSupported
    }

    /**
     * Only SUB_ZOOM depends on a device capability; every other state reports true.
     */
    override fun isSupportState(state: State): Boolean {
        return when (state) {
            State.SUB_ZOOM -> cameraProViewModel.zoomSupported
            else -> true
        }
    }

    override fun onPanelInvisible() {
        KLog.d(TAG, "onPanelInvisible")
        // The flag is lowered before the loop stops.
        cameraProViewModel.panelVisible = false
        cameraProViewModel.stopSlideUpdateLoop()
    }

    override fun onPanelVisible() {
        KLog.d(TAG, "onPanelVisible")
        cameraProViewModel.panelVisible = true
        // The capability refresh is launched on the default scope and not awaited, so
        // startSlideUpdateLoop runs right away and may start before it completes.
        CoroutineScopes.defaultScope.launch {
            cameraProViewModel.refreshCameraCapabilities()
        }
        cameraProViewModel.startSlideUpdateLoop()
    }

    override fun oneKeySetCameraProperties() {
        cameraProViewModel.resetCameraProperties()
    }

    override fun pauseSlideUpdateLoop() {
        cameraProViewModel.stopSlideUpdateLoop()
    }

    override fun reSetCameraProperties() {
        KLog.i(TAG, "reSetCameraProperties: ")
        // The preferences are cleared first, so the loadWbState and loadIsoState calls below read
        // after the clear. Result: zoom 1.0, WB AUTO keeping the loaded kelvin, ISO AUTO keeping
        // the loaded value, EV offset 0.5.
        val sp = cameraProViewModel.cameraPrefs
        sp.edit {
            clear()
        }
        // tryEmit on a MutableStateFlow never suspends and always returns true, so its results are
        // not checked.
        cameraProViewModel.zoomFlowCopy.tryEmit(ZoomValue(zoomValue = 1.0f))
        cameraProViewModel.wbFlowCopy.tryEmit(
            WbState(
                name = WBName.AUTO,
                kelvin = cameraProViewModel.loadWbState().kelvin
            )
        )
        cameraProViewModel.isoFlowCopy.tryEmit(
            IsoSetting(
                isoName = ISOName.AUTO,
                isoValue = cameraProViewModel.loadIsoState().isoValue
            )
        )
        cameraProViewModel.evFlowCopy.tryEmit(EvVersion(evValue = 0.5f))
    }

    /**
     * Launched on the default scope without waiting, so this returns before the view model decides
     * whether to resume.
     */
    override fun resumeSlideUpdateLoopIfPreviewing() {
        CoroutineScopes.defaultScope.launch {
            if (cameraProViewModel.thunderApi?.isCameraOpen() == true) cameraProViewModel.startSlideUpdateLoop()
        }
    }

    override fun setState(state: State) {
        // Emits into stateFlow, not the stateFlowCopy that getStateFlow hands out.
        cameraProViewModel.stateFlowCopy.tryEmit(state)
    }

    override fun updateEvValue(evValue: Float) {
        // Any manual EV first puts ISO back to AUTO with IsoSetting defaults; for example
        // updateEvValue(1.0f) emits ISO AUTO, then EV offset 1.0.
        cameraProViewModel.isoFlowCopy.tryEmit(
            IsoSetting(isoName = ISOName.AUTO)
        )
        cameraProViewModel.evFlowCopy.tryEmit(EvVersion(evValue = evValue))
    }

    override fun updateZoomValue(zoomValue: Float) {
        // Every explicit zoom value is tagged CUSTOM.
        cameraProViewModel.zoomFlowCopy.tryEmit(
            ZoomValue(zoomValue = zoomValue, zoomName = ZoomName.CUSTOM)
        )
    }

}
