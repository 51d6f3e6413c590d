/*
 * White balance setting of the camera: the chosen mode, its colour temperature in kelvin, the
 * camera preset it stands for and, for auto, the last temperature the camera reported, where that report came from and when. The panel
 * code names the mode also name/selectedWbId, the temperature value and the preset preset.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraAwbPreset
import com.yy.yycampro.home.main.ui.bottom.WBName
import com.yy.yycampro.home.main.ui.bottom.WBObservationSource

data class WbState(
    val wbName: WBName,
    val kelvin: Float,
    val awbPreset: CameraAwbPreset? = null,
    val presetKelvin: Float? = null,
    val source: WBObservationSource = WBObservationSource.NONE,
    val timestamp: Long = 0L,
) {
    constructor(name: WBName, kelvin: Float) : this(name, kelvin, null, null)

    constructor(selectedWbId: WBName, kelvin: Float, preset: CameraAwbPreset?) : this(selectedWbId, kelvin, preset, null)

    val name: WBName get() = wbName
    val selectedWbId: WBName get() = wbName
    val value: Float get() = kelvin
    val preset: CameraAwbPreset? get() = awbPreset
}
