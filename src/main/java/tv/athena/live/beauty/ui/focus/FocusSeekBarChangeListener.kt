/*
 * Turns a drag of the focus panel's exposure bar back into an exposure value. Progress 0..100 is
 * mapped through the fragment's exposureRange, the inverse of showFocusRectTipWithSeekBar, and
 * handed to the camera through the focus repository; each such change restarts the tip-hide timer.
 */
package tv.athena.live.beauty.ui.focus

import android.widget.SeekBar
import unnamed.BeautyLog
import unnamed.CameraFocusRepository

class FocusSeekBarChangeListener(private val fragment: LiveCameraFocusFragment) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress set by showFocusRectTipWithSeekBar only mirrors the current exposure; it is
        // applied only when it comes from a drag of the bar.
        if (!fromUser && !fragment.isFocusActive) return
        val (min, max) = fragment.exposureRange.value
        val exposure = min + (max - min) * progress / 100f
        BeautyLog.logInfo("LiveCameraFocusFragment", "onProgressChanged: progress=$progress, exposure=$exposure")
        val repository = fragment.viewModel?.focusComponent?.repoFlow?.value as CameraFocusRepository?
        repository?.setExposureCompensation(exposure)
        fragment.delayHideFocusTip()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
