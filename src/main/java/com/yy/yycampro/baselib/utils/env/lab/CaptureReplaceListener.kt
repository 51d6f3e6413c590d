/*
 * The lab's screenshot-replacement switch: turns the capture replacement image on (the custom or
 * default image) or off on the engine, and keeps the flag that LabActivity reads back.
 */
package com.yy.yycampro.baselib.utils.env.lab

import android.widget.CompoundButton
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.baselib.utils.CaptureReplaceImageHelper
import kotlinx.coroutines.launch

class CaptureReplaceListener(private val activity: LabActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, checked: Boolean) {
        activity.lifecycleScope.launch {
            CaptureReplaceImageHelper.applyCaptureReplaceImage(activity, checked)
        }
    }
}
