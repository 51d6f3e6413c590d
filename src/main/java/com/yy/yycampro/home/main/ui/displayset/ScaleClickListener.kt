/*
 * Handles a click on the third camera-setting row by flipping panel.mirrorEnabled, reporting the
 * new state, refreshing the icon and passing the value to onToggled. It then shows a hint chosen
 * from the new state and the live status, and starts showScaleNameTask in the panel's scope.
 */
package com.yy.yycampro.home.main.ui.displayset

import android.view.View
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.ActivityTracker
import unnamed.CameraSettingAction
import unnamed.StatisticsReporter2

class ScaleClickListener(
    private val panel: CameraSettingsController,
    private val onToggled: CameraSettingAction
) : View.OnClickListener {
    override fun onClick(v: View) {
        val next = !panel.mirrorEnabled
        panel.mirrorEnabled = next
        StatisticsReporter2.reportEvent("60143605", mapOf("swth_ste" to if (next) "1" else "0"))
        panel.updateMirrorIcon()
        onToggled(next)
        val binding = panel.binding
        // Both hint jobs are cancelled because the scale hint and the value display share
        // hintText.
        panel.scaleJob?.cancel()
        panel.valueJob?.cancel()
        val state = ActivityTracker.current
        // If next is false, the hint is scale_off. If next is true and the state is live, it is
        // zoom_in. If next is true otherwise, including when there is no current state, it is
        // zoom_out.
        val res = if (!next) {
            com.yy.yycampro.home.R.string.home_camera_setting_scale_off
        } else if (state != null && state.isLandscape()) {
            com.yy.yycampro.home.R.string.home_camera_setting_scale_zoom_in
        } else {
            com.yy.yycampro.home.R.string.home_camera_setting_scale_zoom_out
        }
        binding.hintText.text = binding.innerLayout.context.getString(res)
        binding.hintText.visibility = View.VISIBLE
        // The job is kept so a later click or showValue can cancel it.
        panel.scaleJob = panel.scope.launch {
            delay(2000)
            binding.hintText.visibility = View.INVISIBLE
        }
    }
}
