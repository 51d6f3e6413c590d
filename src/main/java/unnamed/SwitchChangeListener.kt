/*
 * The lab's debug switches, by kind: 1 the test environment override (EnvManager.testEnvOverride),
 * 2 the beauty switch kept as "debug_open_beauty", 3 the gesture debug overlay (its flag and
 * "sp_gesture_debug_overlay"). Each writes what LabActivity reads back into the switch.
 */
package unnamed

import android.widget.CompoundButton

class SwitchChangeListener(private val kind: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, checked: Boolean) {
        when (kind) {
            1 -> EnvManager.testEnvOverride = checked
            2 -> CommonPrefs.instance.putBoolean("debug_open_beauty", checked)
            else -> {
                GestureDebugOverlay.overlayFlag = checked
                CommonPrefs.instance.putBoolean("sp_gesture_debug_overlay", checked)
            }
        }
    }
}
