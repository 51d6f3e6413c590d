/*
 * Attaches every click listener of the camera settings dialog when constructed, and holds the
 * shared state that those listeners and the seek-bar listener read and change. valueJob and
 * scaleJob both drive hintText, so each starter cancels both before launching, and at most one
 * hint task is left running.
 */
package com.yy.yycampro.home.main.ui.displayset

import unnamed.ActionClickListener2
import unnamed.StatisticsReporter2
import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.yy.yycampro.home.databinding.HomeCameraSettingDialogBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.ActivityTracker
import unnamed.CameraCallback2
import unnamed.CameraSettingAction
import unnamed.ClickListener
import unnamed.DisplaySeekBarListener
import unnamed.DisplaySetClickListener

class CameraSettingsController(
    val binding: HomeCameraSettingDialogBinding,
    scope: LifecycleCoroutineScope,
    onBackToPanel: CameraCallback2,
    onNavigateSection: CameraSettingAction,
    onCameraOff: CameraCallback2,
    onMirrorToggle: MirrorToggleAction,
    onScaleToggle: CameraSettingAction,
    onModeClick: CameraSettingAction,
    onHintDismiss: CameraSettingAction,
    onEffectEnabledChanged: (Int) -> Unit
) {

    /**
     * The lifecycle scope is exposed as a plain CoroutineScope, and the click and seek-bar
     * handlers launch their hint tasks in it.
     */
    val scope: CoroutineScope = scope

    /** Whether the mode switch in the fourth row is on. */
    var isSwitchOn = false

    init {
        binding.innerLayout.setOnClickListener(ActionClickListener2(onBackToPanel, 8))
        binding.rowTwo.setOnClickListener(ClickListener(7))

        // The same listener class serves two layouts, told apart only by its last argument.
        binding.sectionLayout.setOnClickListener(DisplaySetClickListener(this, onBackToPanel, onNavigateSection, 0))
        binding.topLayout.setOnClickListener(DisplaySetClickListener(this, onBackToPanel, onNavigateSection, 1))
        binding.contentLayout.setOnClickListener(ActionClickListener2(onCameraOff, 9))
        binding.rowOne.setOnClickListener(ActionClickListener2(onMirrorToggle, 10))
        binding.rowThree.setOnClickListener(ScaleClickListener(this, onScaleToggle))

        binding.rowFour.setOnClickListener {
            // The flag is flipped first, and the report value, button selection and callback all
            // follow the new state: wasOn false gives swth_ste "1", isSelected true and invoke(true).
            val wasOn = isSwitchOn
            isSwitchOn = !wasOn
            StatisticsReporter2.reportEvent("60143604", mapOf("swth_ste" to if (!wasOn) "1" else "0"))
            binding.iconThree.isSelected = isSwitchOn
            onModeClick.invoke(isSwitchOn)
        }
    }

    /**
     * Property initializers and init blocks run in declaration order, so the fields below get
     * their values after the listeners above are attached. Listeners must therefore not read those
     * fields during construction.
     */
    val handleBeautySeekBarMove = DisplaySeekBarListener(this, onHintDismiss, onEffectEnabledChanged)

    /**
     * showValue shows the value hint only when valueVisible is true, and valueLoaded stops
     * showValueTask from being launched again.
     */
    var valueVisible = false
    var valueLoaded = false
    var valueJob: Job? = null
    var scaleJob: Job? = null
    /**
     * Starts false, so the icon begins in its off state until ScaleClickListener toggles it.
     */
    var mirrorEnabled = false
    /** Last depth-of-field enabled state seen by the dialog's collector. */
    var dofEnabled = false
    var flag = false

    /**
     * Example: mirrorEnabled false gives body_offgray, true while live gives frame_01, and true
     * otherwise gives frame_02.
     */
    fun updateMirrorIcon() {
        val state = ActivityTracker.current
        val isLive = state != null && state.isLandscape()
        val icon = when {
            !mirrorEnabled -> com.yy.yycampro.home.R.drawable.home_disp_icon_body_offgray
            isLive -> com.yy.yycampro.home.R.drawable.home_set_icon_frame_01
            else -> com.yy.yycampro.home.R.drawable.home_set_icon_frame_02
        }
        binding.iconTwo.setImageResource(icon)
    }

    fun showValue() {
        valueJob?.cancel()
        scaleJob?.cancel()
        if (valueVisible) {
            binding.hintText.visibility = View.VISIBLE
            if (!valueLoaded) {
                valueJob = scope.launch {
                    // Hides the hint again after 2 s unless a drag is in progress.
                    delay(2000)
                    binding.hintText.visibility = View.INVISIBLE
                }
            }
        }
    }

    fun showLevel(level: Int) {
        // The level is appended with no separator, so level 3 gives the resource text followed
        // directly by "3".
        binding.hintText.text = binding.innerLayout.context.getString(com.yy.yycampro.home.R.string.home_display_set_level) + level
    }
}
