/*
 * Turns each white-balance state into the third row's texts and icon: a Kelvin text for the slider
 * and value text, and a preset name with a matching icon for the label and the slider's right
 * side.
 */
package com.yy.yycampro.home.main.ui.bottom

import android.widget.ImageView
import com.yy.yycampro.home.R
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector
import unnamed.WbState

class WbFlowCollector(private val fragment: CameraProSetFragment) : FlowCollector<WbState> {

    override suspend fun emit(state: WbState) {
        val autoStr = fragment.resources.getString(R.string.beauty_pro_set_auto)
        val wbPreset = presets
        val kelvin = state.kelvin
        val wbName = state.wbName
        // Auto shows the auto string; otherwise the preset's referenceKelvin is preferred, then
        // state.kelvin, with the auto string if both are null. A reference of 5500 gives 5500K,
        // and Locale.US keeps the digits ASCII.
        val kelvinText = when (state.wbName) {
            WBName.AUTO -> autoStr
            else -> {
                val ref = if (wbName != WBName.AUTO) {
                    state.awbPreset?.referenceKelvin ?: kelvin
                } else {
                    state.presetKelvin
                }
                if (ref != null) String.format(Locale.US, "%.0fK", ref.toFloat()) else autoStr
            }
        }

        // Known presets map to a localized name and their own icon; any other name shows
        // state.kelvin, for example 4200K, with the manual icon.
        val labelAndIcon = when (state.wbName) {
            WBName.AUTO -> autoStr to R.drawable.selector_icon_wb_auto
            WBName.DAYLIGHT -> fragment.resources.getString(R.string.candy_camera_daylight) to R.drawable.selector_icon_daytime
            WBName.DARK -> fragment.resources.getString(R.string.candy_camera_cloudy) to R.drawable.selector_icon_cloudy
            WBName.TUNGSTEN -> fragment.resources.getString(R.string.candy_camera_warm_light) to R.drawable.selector_icon_bulb
            WBName.FLUORESCENT -> fragment.resources.getString(R.string.candy_camera_fluorescent) to R.drawable.selector_icon_fluorescent_lamps
            else -> String.format(Locale.US, "%.0fK", kelvin) to R.drawable.selector_icon_wb_manual
        }
        fragment.binding?.labelText3?.text = labelAndIcon.first
        fragment.binding?.sliderThree?.apply {
            setLeftLabels(kelvinText, "WB")
            val icon = labelAndIcon.second
            // The icon is found by id inside rightContainer, so nothing changes if the container
            // or image view is missing.
            rightContainer?.findViewById<ImageView>(R.id.camera_slider_right_icon)?.setImageResource(icon)
        }
        fragment.binding?.valueText3?.text = kelvinText
    }
}
