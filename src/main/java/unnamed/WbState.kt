/*
 * White balance setting of the camera: the chosen mode, its colour temperature in kelvin, the
 * camera preset it stands for and, for auto, the last temperature the camera reported. The panel
 * code names the mode also name/selectedWbId, the temperature value and the preset preset.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraAwbPreset
import com.yy.yycampro.home.main.ui.bottom.WBName

data class WbState(
    val wbName: WBName,
    val kelvin: Float,
    val awbPreset: CameraAwbPreset? = null,
    val presetKelvin: Float? = null,
) {
    constructor(name: WBName, kelvin: Float) : this(name, kelvin, null, null)

    constructor(selectedWbId: WBName, kelvin: Float, preset: CameraAwbPreset?) : this(selectedWbId, kelvin, preset, null)

    val name: WBName get() = wbName
    val selectedWbId: WBName get() = wbName
    val value: Float get() = kelvin
    val preset: CameraAwbPreset? get() = awbPreset
}
