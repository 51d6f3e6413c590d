/*
 * The microphone volume slider: a drag shows the value in the title and sets the mic volume, and
 * marks the volume as changed for the dismiss report.
 */
package unnamed

import android.widget.SeekBar
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.screenrecord.MicSettingsDialog

class MicVolumeSeekBarListener(private val dialog: MicSettingsDialog) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (!fromUser) return
        dialog.binding?.titleText?.text = progress.toString()
        AxisCenter.getService(IThunderApi::class.java)?.setMicVolume(progress)
        dialog.volumeChanged = true
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
