/*
 * Configures the shared first seek bar for the face beauty item being edited. Each non-null item
 * rebinds touch handling, sets the range and titles, places the clamped current value and shows
 * the bar. A null item hides the bar. Values pass through toProgress before they reach the bar.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.R
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.beauty.utils.bindSeekBarTouch
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.ui.bridge.commonSingleService
import unnamed.EditEffectItem
import tv.athena.live.beauty.ui.business.effect.toProgress
import tv.athena.live.beauty.ui.newui.utils.hideView
import tv.athena.live.beauty.ui.newui.utils.showView
import tv.athena.live.beauty.utils.LogWrapper

class FaceBeautyProgressCollector<T>(private val fragment: BeautyEffectViewPageFragment) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Any non-null value that is not an EditEffectItem throws here, while null takes the hide
        // branch.
        val curEditEffectItem = value as EditEffectItem?
        LogWrapper.d("BeautyEffectViewPageFragment", "curEditEffectItem: ${curEditEffectItem}")
        val seekBar = fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar) ?: return
        if (curEditEffectItem != null) {
            val minValue = curEditEffectItem.minValue
            val maxValue = curEditEffectItem.maxValue
            // The seek bar is shared with the filters, so the tips callback and the touch actions
            // are set again for every item.
            seekBar.setCallBackShowTips(null)
            seekBar.bindSeekBarTouch(FaceBeautyProgressListener(fragment), FaceBeautyProgressSetup(fragment))
            seekBar.setRange(max = maxValue.toProgress(), min = minValue.toProgress())
            // An empty title falls back to the simple beauty string, and the checks below may
            // overwrite it.
            if (curEditEffectItem.title.isEmpty()) {
                seekBar.setTile(fragment.getString(R.string.ln_live_beauty_simple_beauty), true)
            } else {
                seekBar.setTile(curEditEffectItem.title, true)
            }
            // In the landscape selection state with both texts present, subTitle becomes the title
            // and displayTitle the subtitle. Otherwise a non-empty displayTitle replaces the
            // title, and subTitle is set even when empty, which clears an old one.
            if (curEditEffectItem.displayTitle.isNotEmpty() && curEditEffectItem.subTitle.isNotEmpty() && commonSingleService().isLandScapeEffectSelectState()) {
                seekBar.setTile(curEditEffectItem.subTitle, true)
                seekBar.setSubTile(curEditEffectItem.displayTitle)
            } else {
                if (curEditEffectItem.displayTitle.isNotEmpty()) seekBar.setTile(curEditEffectItem.displayTitle, true)
                seekBar.setSubTile(curEditEffectItem.subTitle)
            }
            // 显示当前美颜效果的进度值
            var initProgress = curEditEffectItem.curPercent.toProgress()
            // Clamps into the range: if the max maps to 80 and curPercent to 95, the bar starts at
            // 80.
            if (initProgress > maxValue.toProgress()) initProgress = maxValue.toProgress()
            if (initProgress < minValue.toProgress()) initProgress = minValue.toProgress()
            seekBar.setProgress(initProgress)
            seekBar.showView()
        } else {
            seekBar.hideView()
        }
    }

}
