/*
 * Turns user drags on the matting seek bar into matting parameter updates. The shared dragging
 * flag is set on touch start and cleared on touch stop, so onProgressChange ignores any change
 * that does not come from a drag. Progress is scaled down by the effect's display multiplier,
 * pinned to minValue or maxValue at the ends of the bar, and sent to the fragment's view model.
 * The panel model is then told whether the progress differs from the scaled delValue.
 */
package unnamed

import kotlin.jvm.internal.Ref

import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.matting.view.GreenMattingSettingDialogFragment
import tv.athena.live.beauty.R

class GreenMattingSeekListener(
    private val dragging: Ref.BooleanRef,
    private val effect: ServerEffect,
    private val fragment: GreenMattingSettingDialogFragment,
    private val viewModel: BasePanelModel
) : EffectSeekBar.OnProgressChangeListener {
    override fun onStartTrackingTouch() {
        dragging.element = true
    }

    override fun onStopTrackingTouch() {
        dragging.element = false
    }

    override fun onProgressChange(progress: Int) {
        if (!dragging.element) return
        // A multiplier of zero or less counts as 1, so progress 50 gives 0.5 with multiplier 100
        // and gives 50 with multiplier 0.
        val multiplier = effect.showMultiplicand.let { if (it <= 0.0) 1.0 else it }
        var newValue = progress.toFloat() / multiplier.toFloat()
        // 只有拖到最小值才用minValue，最大值才用maxValue
        val seekBar = fragment.getCachedView(R.id.seek_bar_matting_value) as EffectSeekBar?
        if (progress <= (seekBar?.min ?: 0.0f)) {
            newValue = effect.minValue
        }
        val seekBar2 = fragment.getCachedView(R.id.seek_bar_matting_value) as EffectSeekBar?
        if (progress >= (seekBar2?.max ?: 100.0f)) {
            newValue = effect.maxValue
        }
        val showDelValue =
            ImageParamUtils.scaleToInt(
                ServerEffectUtils.getSafeFaceDelValue(effect),
                effect.showMultiplicand
            )
        BeautyLog.logInfo(
            "green==GreenMattingSettingDialogFragment",
            "onProgressChange: progress=$progress newValue=$newValue delValue=$showDelValue minValue=${effect.minValue} maxValue=${effect.maxValue}",
        )
        fragment.getViewModel()?.updateMattingParams(effect, newValue)
        (viewModel as GreenMattingPanelModel).valueChanged.tryEmit(progress != showDelValue)
    }
}
