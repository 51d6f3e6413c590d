package com.yy.yycampro.home.main.ui.debug

import android.widget.SeekBar

/**
 * Forwards seek bar moves to the fragment's rotation handler.
 */
class RotationSeekBarListener(private val fragment: DebugViewFragment) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress set from code is ignored, so updating the bar programmatically does not trigger
        // another rotation update.
        if (fromUser) {
            fragment.updateRotation(progress)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
