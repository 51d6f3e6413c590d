/*
 * Wires a camera settings dialog binding to caller-supplied callbacks: click listeners on the
 * buttons and dismiss area, and a seek bar listener for intensity. Each user drag step updates the
 * value label and calls onSetIntensity, and the final value goes to onIntensityCommitted when the
 * touch ends. The tracking flag and showValue's coroutine job decide how long the label stays
 * visible.
 */
package com.yy.yycampro.home.main.ui.displayset

import android.view.View
import android.widget.SeekBar
import androidx.lifecycle.LifecycleCoroutineScope
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.HomeCameraSettingDialogBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CameraSettingsPanel(
    val binding: HomeCameraSettingDialogBinding,
    scope: LifecycleCoroutineScope,
    onDismiss: VoidAction,
    onSelectCamera: IntAction,
    onToggleDof: VoidAction,
    onToggleMirror: VoidAction,
    onSetIntensity: IntAction,
    onIntensityCommitted: DisplaySetAction?
) {
    val scope: CoroutineScope = scope
    /**
     * showValue only reveals the label when this is true, and it starts false.
     */
    var valueEnabled = false
    var tracking = false
    var valueJob: Job? = null

    val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // Skips programmatic progress changes, so only user drags update the label and call
            // onSetIntensity.
            if (!fromUser) return
            setValueText(progress)
            showValue()
            onSetIntensity.invoke(progress)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            tracking = true
            showValue()
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            tracking = false
            // Runs once per drag, with the value where the thumb was released.
            seekBar?.let { onIntensityCommitted!!.invoke(it.progress) }
            showValue()
        }
    }

    init {
        binding.dismissArea.setOnClickListener { onDismiss.invoke() }
        binding.panelContent.setOnClickListener { /* 阻止点击穿透到 panel 关闭 */ }
        binding.firstCameraButton.setOnClickListener {
            onDismiss.invoke()
            onSelectCamera.invoke(0)
        }
        binding.secondCameraButton.setOnClickListener {
            onDismiss.invoke()
            onSelectCamera.invoke(1)
        }
        binding.dofButton.setOnClickListener { onToggleDof.invoke() }
        binding.mirrorButton.setOnClickListener { onToggleMirror.invoke() }
    }

    // Shows the value label; while not tracking, hides it again after 2 s.
    fun showValue() {
        // Cancelling first keeps an earlier pending hide from firing while the label is being
        // shown again.
        valueJob?.cancel()
        if (!valueEnabled) return
        binding.valueText.visibility = View.VISIBLE
        // During a drag no hide is scheduled; onStopTrackingTouch calls showValue again to start
        // the timer.
        if (tracking) return
        valueJob = scope.launch {
            delay(2000)
            binding.valueText.visibility = View.INVISIBLE
        }
    }

    fun setValueText(progress: Int) {
        val label = binding.dismissArea.context.getString(R.string.home_display_intensity)
        // The progress is appended with no separator, so progress 40 shows the label text followed
        // directly by 40.
        binding.valueText.text = "$label$progress"
    }
}
