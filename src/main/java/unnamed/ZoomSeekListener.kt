/*
 * Turns seek bar movement into timestamped zoom requests on service.zoomFlow and, when the touch
 * ends, reports the zoom the service currently holds rather than the bar's position.
 */
package unnamed

import android.widget.SeekBar
import com.yy.yycampro.home.main.ui.bottom.CameraProSetFragment
import com.yy.yycampro.home.main.ui.bottom.ICameraProSetService
import tv.athena.klog.api.KLog

class ZoomSeekListener (
    private val initialZoom: Float,
    private val fragment: CameraProSetFragment,
    private val service: ICameraProSetService
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(
        seekBar: SeekBar?,
        progress: Int,
        fromUser: Boolean
    ) {
        // 进度 0~100 映射到 1 ~ initialZoom
        val newZoomValue = (initialZoom - 1f) * (progress / 100f) + 1f

        // fromUser is ignored, so programmatic progress changes emit too; with initialZoom 5,
        // progress 50 gives 4 * 0.5 + 1 = 3.0.
        KLog.d(CameraProSetFragment.TAG, "initZoom: newZoomValue $newZoomValue")
        service.zoomFlow.tryEmit(ZoomValue(newZoomValue, System.currentTimeMillis()))
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The event report truncates with toInt, so 2.7 is sent as 2, while the metric below
        // formats it to one decimal.
        val currentZoom = service.zoomValue.zoomValue
        //metric report
        StatisticsReporter2.reportEvent("60142116", mapOf("adj_num" to currentZoom.toInt().toString()))
        MetricsReportUtils.reportReturnCodeWithDefaults(
            6,
            "camr/zoom/gesture_end",
            0,
            null,
            hashMapOf("parameter" to "ZOOM", "value" to String.format("%.1f", currentZoom))
        )
    }

}
