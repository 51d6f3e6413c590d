/*
 * Links a seek bar to camera display settings: user drags update the shown level and value and
 * report each step, touch start and end toggle valueLoaded, and the released position goes to
 * onStopTracking.
 */
package unnamed

import android.widget.SeekBar
import com.yy.yycampro.home.main.ui.displayset.CameraSettingsController

class DisplaySeekBarListener(
    val displaySettings: CameraSettingsController,
    val onProgressChange: CameraSettingAction,
    val onStopTracking: (Int) -> Unit
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress set from code is ignored here, so it is never reported back through
        // onProgressChange.
        if (fromUser) {
            displaySettings.showLevel(progress)
            displaySettings.showValue()
            onProgressChange(progress)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        displaySettings.valueLoaded = true
        displaySettings.showValue()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // valueLoaded is cleared before showValue runs, so the final refresh sees the released
        // state.
        displaySettings.valueLoaded = false
        seekBar?.run {
            onStopTracking(progress)
        }
        displaySettings.showValue()
    }
}
