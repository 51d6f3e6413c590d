package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.R
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.beauty.utils.bindEffectItem
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.ui.bridge.commonSingleService
import unnamed.EditEffectItem
import tv.athena.live.beauty.ui.business.effect.toProgress
import tv.athena.live.beauty.ui.newui.utils.hideView
import tv.athena.live.beauty.utils.LogWrapper

/**
 * Drives the first seek bar from the beauty item being edited. A null item hides the bar instead
 * of showing stale values.
 */
class FaceBeautyProgressCollector<T>(private val fragment: BeautyEffectViewPageFragment) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A non-null value that is not an EditEffectItem throws ClassCastException here.
        val curEditEffectItem = value as EditEffectItem?
        LogWrapper.d("BeautyEffectViewPageFragment", "isToggleAdjustMode:${fragment.beautyComponent?.panelDialogCache?.isToggleAdjustMode()}, curEditEffectItem: ${curEditEffectItem}")
        if (curEditEffectItem != null) {
            val minValue = curEditEffectItem.minValue
            val maxValue = curEditEffectItem.maxValue
            // 用户隐藏调节
            if (curEditEffectItem.isAdjustModeOnly() && fragment.beautyComponent?.panelDialogCache?.isToggleAdjustMode() != true) {
                // Adjust-only items stay hidden unless adjust mode is on. A missing view model or
                // panel cache counts as off because of the `!= true` check.
                fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.hideView()
            } else {
                // The seek bar is shared across items, so the tips callback is set or cleared on
                // every emission. Otherwise a previous item's callback would stay attached.
                if (curEditEffectItem.hasOwnTitle() && curEditEffectItem.effectId == "ComplexionBalance") {
                    fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.callBackShowTips = FaceBeautyTipsCallback
                } else {
                    fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.callBackShowTips = null
                }
                // Bounds are passed in progress units, the same units used by the clamp below.
                fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.setCallbackDisableGestureNavView(max = maxValue.toProgress(), min = minValue.toProgress())
                fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.showProgressAndTips(defaultValue = 50, forNumberOnly = false)
                fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.bindEffectItem(curEditEffectItem)
                if (curEditEffectItem.hasOwnTitle().not()) {
                    fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.setTitleWithFixWidth(fragment.getString(R.string.ln_live_beauty_simple_beauty), forNumberOnly = true)
                } else {
                    fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.setTitleWithFixWidth(title = curEditEffectItem.name, forNumberOnly = true)
                }
                // In landscape selection, with both texts present, the two are swapped: the
                // subtitle becomes the title. This overrides the title set just above.
                if (curEditEffectItem.displayTitle.isNotEmpty() && curEditEffectItem.displaySubTitle.isNotEmpty() && commonSingleService().isLandScapeEffectSelectState()) {
                    fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.setTitleWithFixWidth(title = curEditEffectItem.displaySubTitle, forNumberOnly = true)
                    fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.setSubTile(curEditEffectItem.displayTitle)
                } else {
                    if (curEditEffectItem.displayTitle.isNotEmpty()) fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.setTitleWithFixWidth(title = curEditEffectItem.displayTitle, forNumberOnly = true)
                    if (curEditEffectItem.displaySubTitle.isNotEmpty()) fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.setSubTile(curEditEffectItem.displaySubTitle)
                    else fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.setSubTile("")
                }
                // 显示当前美颜效果的进度值
                var initProgress = curEditEffectItem.currentValue().toProgress()
                // Clamp into the progress range. For example, if the max maps to 100 and the
                // current value maps to 120, the bar shows 100.
                if (initProgress > maxValue.toProgress()) initProgress = maxValue.toProgress()
                if (initProgress < minValue.toProgress()) initProgress = minValue.toProgress()
                fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.progress = initProgress
                // View.post runs the task later on the UI thread, after the updates above have
                // been applied.
                fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.post(TipsHideTask(1, fragment))
            }
        } else {
            fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.hideView()
        }
    }

}
