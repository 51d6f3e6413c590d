/*
 * Keeps one display setting in step with its seek bar. Each progress change stores the new
 * progress, rewrites the dialog title as the setting name plus its display value, and pushes the
 * derived effect value to the display-set manager. Releasing the bar reports the final values
 * once, to analytics and to metrics, rather than on every step.
 */
package unnamed

import android.widget.SeekBar

import com.yy.yycampro.home.main.ui.displayset.DisplaySetItemData
import com.yy.yycampro.home.main.ui.displayset.DisplaySettingDialogFragment

import tv.athena.klog.api.KLog

/**
 * 显示参数调节条监听：同步标题与效果参数，松手时上报调节结果。
 */
class DisplaySettingSeekBarListener(
    private val itemData: DisplaySetItemData,
    private val dialogFragment: DisplaySettingDialogFragment
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress is stored before the reads below, so the title and the effect value come from
        // the new position.
        itemData.updateProgress(progress)

        dialogFragment.binding?.titleText?.text = dialogFragment.getString(itemData.name) + ": " +
                itemData.getDisplayValue()

        dialogFragment.viewModel.displaySetManager?.updateEffectValue(itemData.effectParamName, itemData.getEffectValue())

        KLog.i(DisplaySettingDialogFragment.TAG,
            "onProgressChanged: value= ${dialogFragment.binding?.titleText?.text}")
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        KLog.i(DisplaySettingDialogFragment.TAG,
            "onStartTrackingTouch: value= ${dialogFragment.binding?.titleText?.text}")
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        KLog.i(DisplaySettingDialogFragment.TAG,
            "onStopTrackingTouch: value= ${dialogFragment.binding?.titleText?.text}")
        // Analytics receives only the effect value, while the metrics call carries progressCur and
        // the effect value side by side.
        itemData.reportEventId.let { eventId ->
            AnalyticsReporter.reportEvent(eventId, mapOf("adj_num" to itemData.getEffectValue().toString()))
        }
        MetricsReportUtils.reportMetrics(
            6,
            "disp/parameter/adjust",
            0L,
            null,
            hashMapOf(
                "parameter" to itemData.effectParamName,
                "displayValue" to itemData.progressCur.toString(),
                "effectValue" to itemData.getEffectValue().toString()
            )
        )
    }
}
