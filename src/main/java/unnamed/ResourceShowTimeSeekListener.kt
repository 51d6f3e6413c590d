/*
 * Writes user edits of a show-time slider into the resource config state, marking it dirty and
 * enabling confirm.
 */
package unnamed

import android.widget.SeekBar

import com.yy.yycampro.home.main.resourcelibrary.config.ResourceConfigView

import kotlin.math.roundToInt

import kotlinx.coroutines.flow.update

internal class ResourceShowTimeSeekListener(
    private val resourceConfig: ResourceConfigView
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Changes made by code are ignored. The value comes from the show-time slider, not from the
        // progress argument; for example, 2.5 becomes 2500.
        if (fromUser) {
            resourceConfig.logic.state.update {
                it.copy(
                    showTimeMs = (resourceConfig.binding.heightSeekBar.getValue() * 1000).roundToInt(),
                    hasChanges = true
                )
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
