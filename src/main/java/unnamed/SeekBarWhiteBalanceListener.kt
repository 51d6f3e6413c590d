/*
 * Turns user drags on the white-balance seek bar into WbState values emitted on the service's
 * WBFlow, and reports the final kelvin when the drag ends. When the service has a continuous
 * kelvin range, progress picks a custom temperature inside it. Otherwise progress picks a
 * temperature in a fixed range and snaps it to the nearest supported preset.
 */
package unnamed

import android.widget.SeekBar
import com.yy.yycampro.camera.api.CameraAwbPreset
import com.yy.yycampro.home.main.ui.bottom.ICameraProSetService
import com.yy.yycampro.home.main.ui.bottom.WBName
import com.yy.yycampro.home.main.ui.bottom.nearestPreset

class SeekBarWhiteBalanceListener(private val cameraProSetService: ICameraProSetService) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val svc = cameraProSetService
        val awbPresets = svc.getCameraAwbPresets()
        val kelvinRange = svc.getWbContinuousRange()
        val state: WbState? = run {
            // Changes made by code rather than the user yield null, so nothing is emitted for
            // them.
            if (!fromUser) return@run null
            // 优先使用连续 K 映射
        if (kelvinRange != null) {
            val ratio = (progress / 100f).coerceIn(0f, 1f)
            // 开尔文 K -> 倒数 1/K 做线性插值
            val startRec = 1_000_000f / kelvinRange.start
            val endRec = 1_000_000f / kelvinRange.endInclusive
            val recK = startRec + (endRec - startRec) * ratio
            // 避免除零和 NaN
            val k = if (recK > 0f && recK.isFinite()) {
                (1_000_000f / recK).coerceIn(kelvinRange.start, kelvinRange.endInclusive)
            } else {
                kelvinRange.start
            }
            WbState(
                selectedWbId = WBName.CUSTOM,
                kelvin = k,
                preset = null
            )
        } else {
            // The fallback maps progress 0..100 linearly onto 3000..9000 K, so progress 50 gives
            // 6000 K before preset matching.
            val minK = 3000f
            val maxK = 9000f
            val ratio = (progress / 100f)
            val k = minK + (maxK - minK) * ratio
            val preset = nearestPreset(k, awbPresets)
            val wbId = when (preset) {
                CameraAwbPreset.FLUORESCENT,
                CameraAwbPreset.WARM_FLUORESCENT -> WBName.FLUORESCENT
                CameraAwbPreset.DAYLIGHT -> WBName.DAYLIGHT
                CameraAwbPreset.INCANDESCENT -> WBName.TUNGSTEN
                CameraAwbPreset.CLOUDY_DAYLIGHT,
                CameraAwbPreset.TWILIGHT,
                CameraAwbPreset.SHADE -> WBName.DARK
                null -> WBName.CUSTOM
            }
            // A matched preset replaces the computed temperature with its referenceKelvin; with no
            // match, the raw k is kept and the id is CUSTOM.
            WbState(
                selectedWbId = wbId,
                kelvin = preset?.referenceKelvin ?: k,
                preset = preset
            )
        }
    }
    // The elvis return leaves the method without emitting when state is null.
    svc.WBFlow.tryEmit(state ?: return)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        val svc = cameraProSetService
        // Reports the kelvin currently held in WBFlow, truncated to Int, both as a statistics
        // event and as a WB parameter metric.
        StatisticsReporter.reportEvent("60142126", mapOf("adj_num" to "${(svc.WBFlow.value as WbState).kelvin.toInt()}"))
        MetricsReportUtils.reportReturnCodeWithDefaults(
            6,
            "camr/parameter/adjust", 0L, null, hashMapOf(
                "parameter" to "WB",
                "value" to "${(svc.WBFlow.value as WbState).kelvin.toInt()}"
            )
        )
    }
}
