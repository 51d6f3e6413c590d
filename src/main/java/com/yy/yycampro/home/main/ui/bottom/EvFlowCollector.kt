/*
 * Formats each EV value to one decimal in the default locale, for example 0.33 as 0.3, and writes
 * it to the first row's label, slider and value text.
 */
package com.yy.yycampro.home.main.ui.bottom

import kotlinx.coroutines.flow.FlowCollector
import unnamed.EvVersion

class EvFlowCollector(private val fragment: CameraProSetFragment) : FlowCollector<EvVersion> {

    override suspend fun emit(value: EvVersion) {
        val valueStr = String.format("%.1f", value.evValue)
        fragment.binding?.labelText1?.text = valueStr
        fragment.binding?.sliderOne?.setLeftLabels(valueStr, "EV")
        fragment.binding?.valueText1?.text = valueStr
    }
}
