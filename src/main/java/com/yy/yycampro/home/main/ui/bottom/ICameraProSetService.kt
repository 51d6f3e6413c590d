/*
 * Camera pro-setting service shared by the camera panel, its sub-panels and the preview start-up:
 * zoom, white balance, ISO and EV as state flows, the panel's page state, and the slide update
 * loop that follows the camera while the panel shows. CameraProSetService implements it.
 */
package com.yy.yycampro.home.main.ui.bottom

import com.yy.yycampro.camera.api.CameraAwbPreset
import kotlinx.coroutines.flow.MutableStateFlow
import unnamed.EvVersion
import unnamed.IsoObservation
import unnamed.WbState
import unnamed.ZoomValue

/** Pages of the camera pro-setting panel. */
enum class State { MAIN, SUB_ZOOM, SUB_WB, SUB_WB_SET }

enum class ISOName { AUTO, CUSTOM }

/** Stored by ordinal, so the order must stay. */
enum class WBName { AUTO, DAYLIGHT, DARK, TUNGSTEN, FLUORESCENT, CUSTOM }

enum class ZoomName { CUSTOM }

interface ICameraProSetService {
    fun calculateProgressPercent(current: Float, min: Float, max: Float): Int
    fun getCameraAwbPresets(): List<CameraAwbPreset>
    fun getCameraIsoRange(): FloatArray
    val evFlow: MutableStateFlow<EvVersion>
    fun getEvValue(): EvVersion
    val ISOFlow: MutableStateFlow<IsoSetting>
    fun getISOValue(): IsoSetting
    fun getISOValueFromNative(): IsoSetting
    val progressIsoFlow: MutableStateFlow<IsoObservation>
    val progressWbFlow: MutableStateFlow<IsoObservation>
    val stateFlow: MutableStateFlow<State>
    val WBFlow: MutableStateFlow<WbState>
    fun getWbContinuousRange(): ClosedFloatingPointRange<Float>?
    fun getWbProgress(current: Float): Int
    fun getWbValue(): WbState
    fun getWbValueFromNative(): WbState
    val zoomFlow: MutableStateFlow<ZoomValue>
    fun getZoomMaxValue(): Float
    val zoomValue: ZoomValue
    fun isSupportISO(): Boolean
    fun isSupportState(state: State): Boolean
    fun onPanelInvisible()
    fun onPanelVisible()
    fun oneKeySetCameraProperties()
    fun pauseSlideUpdateLoop()
    fun reSetCameraProperties()
    fun resumeSlideUpdateLoopIfPreviewing()
    fun setState(state: State)
    fun updateEvValue(evValue: Float)
    fun updateZoomValue(zoomValue: Float)
}
