/*
 * Turns seek bar progress into an ISO value within isoRange and emits it to the camera service's
 * ISO flow. When the user releases the thumb, it reports the flow's current ISO value as a metric.
 */
package unnamed

import android.widget.SeekBar
import com.yy.yycampro.home.main.ui.bottom.ICameraProSetService
import com.yy.yycampro.home.main.ui.bottom.ISOName
import com.yy.yycampro.home.main.ui.bottom.IsoSetting

class IsoSeekBarListener(
    val isoRange: FloatArray,
    val cameraService: ICameraProSetService
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progressPercent: Int, fromUser: Boolean) {
        // Progress 0..100 maps linearly onto isoRange: with [100, 3200] and progress 50, 100 + 0.5
        // × 3100 = 1650.
        val totalRange = isoRange[1] - isoRange[0]
        val offset = progressPercent / 100f * totalRange
        val isoValue = isoRange[0] + offset
        // A drag by the user marks the setting as custom; programmatic changes keep the current
        // ISO name.
        val newName = if (fromUser) ISOName.CUSTOM else cameraService.ISOFlow.value.isoName
        cameraService.ISOFlow.tryEmit(IsoSetting(isoName = newName, isoValue = isoValue, version = System.currentTimeMillis()))
    }
    override fun onStartTrackingTouch(sb: SeekBar) {}
    override fun onStopTrackingTouch(sb: SeekBar) {
        MetricsReportUtils.reportReturnCodeWithDefaults(
            6,
            "camr/parameter/adjust",
            0L,
            null,
            hashMapOf<String, String>().apply {
                put("parameter", "ISO")
                // The value is truncated by toInt, so 1650.7 is reported as "1650".
                put("value", cameraService.ISOFlow.value.isoValue.toInt().toString())
            }
        )
    }
}
