/*
 * Turns seek bar progress into an EV value (0..1, where 0.5 leaves the camera's exposure as it is)
 * and hands it to the camera service's updateEvValue. When the user releases the thumb, it reports
 * the service's current EV value as a metric.
 */
package unnamed

import android.widget.SeekBar
import com.yy.yycampro.home.main.ui.bottom.ICameraProSetService

class EvSeekBarListener(
    val cameraService: ICameraProSetService
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progressPercent: Int, fromUser: Boolean) {
        // Only a drag by the user sets the EV: updateEvValue also puts ISO back to AUTO, which the
        // panel placing the thumb on the stored value must not do.
        if (!fromUser) return
        cameraService.updateEvValue(progressPercent / 100f)
    }
    override fun onStartTrackingTouch(sb: SeekBar) {}
    override fun onStopTrackingTouch(sb: SeekBar) {
        MetricsReportUtils.reportReturnCodeWithDefaults(
            6,
            "camr/parameter/adjust",
            0L,
            null,
            hashMapOf<String, String>().apply {
                put("parameter", "EV")
                put("value", String.format("%.1f", cameraService.evFlow.value.evValue))
            }
        )
    }
}
