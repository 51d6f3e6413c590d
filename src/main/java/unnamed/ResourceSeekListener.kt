/*
 * Copies the user's drags on the time slider into the resource config state and marks it edited
 * and dirty.
 */
package unnamed

import android.widget.SeekBar
import com.yy.yycampro.home.main.resourcelibrary.config.ResourceConfigView
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.update

class ResourceSeekListener(
    val config: ResourceConfigView
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(sb: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            val logic = config.logic
            // The slider value is scaled to thousandths and rounded, so 2.5 becomes 2500; progress
            // changes made by code are ignored.
            val time = (config.binding.widthSeekBar.getValue() * 1000f).roundToInt()
            logic.state.update { it.copy(delayMs = time, hasChanges = true) }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
