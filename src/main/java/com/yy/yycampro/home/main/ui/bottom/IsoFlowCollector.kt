/*
 * Renders ISO updates into the second row: the value text and slider label always show the ISO
 * value, while the label text, the slider's right icon and the EV value's text color depend on
 * whether ISO is automatic.
 */
package com.yy.yycampro.home.main.ui.bottom

import android.widget.ImageView
import com.yy.yycampro.home.R
import kotlinx.coroutines.flow.FlowCollector

class IsoFlowCollector(private val fragment: CameraProSetFragment) : FlowCollector<IsoSetting> {

    override suspend fun emit(viewData: IsoSetting) {
        // %.0f rounds to a whole number, so 199.6 shows as 200.
        val isoStr = String.format("%.0f", viewData.isoValue)
        fragment.binding?.valueText2?.text = isoStr
        // set iso text
        fragment.binding?.sliderTwo?.setLeftLabels(isoStr, "ISO")
        // the EV value text color follows the ISO mode
        when (viewData.isoName) {
            // In auto mode the label shows the localized auto string instead of the number; every
            // other ISO name is treated as manual and shows the number.
            ISOName.AUTO -> {
                fragment.binding?.labelText2?.text = fragment.resources.getString(R.string.beauty_pro_set_auto)
                fragment.binding?.sliderTwo?.rightContainer?.let { group ->
                    group.findViewById<ImageView>(R.id.camera_slider_right_icon)?.apply {
                        setImageResource(R.drawable.selector_icon_auto)
                    }
                }
                // The first row's EV value color signals ISO mode, so it changes here rather than
                // in the EV collector.
                fragment.binding?.valueText1?.setTextColor(fragment.resources.getColor(R.color.c_FF1A1A1A,null))
            }
            else -> {
                fragment.binding?.labelText2?.text = isoStr
                fragment.binding?.sliderTwo?.rightContainer?.let { group ->
                    group.findViewById<ImageView>(R.id.camera_slider_right_icon)?.apply {
                        setImageResource(R.drawable.selector_icon_manual)
                    }
                }
                fragment.binding?.valueText1?.setTextColor(fragment.resources.getColor(R.color.c_FF0oto, null))
            }
        }
    }
}
