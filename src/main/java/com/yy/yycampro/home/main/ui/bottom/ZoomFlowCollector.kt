/*
 * Shows the zoom factor to one decimal with an x suffix, for example 2.0x, on the slider and value
 * text. The label shows that number only for a custom zoom and the reset string for any named
 * zoom.
 */
package com.yy.yycampro.home.main.ui.bottom

import com.yy.yycampro.home.R
import unnamed.ZoomValue
import kotlinx.coroutines.flow.FlowCollector

class ZoomFlowCollector(private val fragment: CameraProSetFragment) : FlowCollector<ZoomValue> {

    override suspend fun emit(value: ZoomValue) {
        val valueStr = String.format("%.1fx", value.zoomValue)
        fragment.binding?.let { binding ->
            val text = if (value.zoomName != ZoomName.CUSTOM) {
                fragment.resources.getString(R.string.beauty_pro_set_reset)
            } else {
                valueStr
            }
            binding.labelText4.text = text
        }

        fragment.binding?.sliderFour?.setLeftLabels(valueStr, "ZOOM")
        fragment.binding?.valueText4?.text = valueStr
    }
}
