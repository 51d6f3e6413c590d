/*
 * Resets and rebinds the two effect seek bars each time a new style or filter effect is emitted.
 * Each emission first hides both bars and stops the running progress jobs, then picks a layout by
 * effect type. A filter in the landscape selection state gets one bar, a filter in the small
 * window gets a makeup bar and a filter bar, and a makeup list gets one bar. Coroutines kept in
 * portraitJob or landscapeJob move the bars, so the next emission can cancel them.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.R
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.beauty.utils.bindSeekBarTouch
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.ui.bridge.commonSingleService
import unnamed.BeautyEffect
import tv.athena.live.beauty.ui.business.effect.toPercent
import tv.athena.live.beauty.ui.newui.utils.fragmentScope
import tv.athena.live.beauty.ui.newui.utils.hideView
import tv.athena.live.beauty.ui.newui.utils.showView

class FilterStyleProgressCollector<T>(private val fragment:BeautyEffectViewPageFragment) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A null or foreign value throws at this cast.
        val filterStyleEffect = value as BeautyEffect.ExtendedEffect
        // each time change first level filter or style then make up to default state
        fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.hideView()
        fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_second_seekbar)?.hideView()
        fragment.resetProgressBar()
        // The old collector is stopped before rebinding, so it cannot move a bar that now belongs
        // to another effect.
        fragment.portraitJob?.cancel()
        fragment.portraitJob = null
        fragment.cancelJobs()
        // Effect types other than these two leave both bars hidden.
        if (filterStyleEffect is BeautyEffect.ExtendedEffect.FilterUpEffect) {
            // 滤镜效果需要特殊判断全屏和小窗
            if (commonSingleService().isLandScapeEffectSelectState()) {
                // 当前滤镜处于全屏状态
                fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.let { seekBar ->
                    seekBar.setOnClickTitleListener(LandScapeTitleClickListener(seekBar, fragment, filterStyleEffect))
                    // Only the first bar is set up here, so the second stays hidden from the reset
                    // above.
                    BeautyEffectViewPageFragment.updateProgressUi(seekBar, fragment, filterStyleEffect, false)
                }
            }else {
                // 当前滤镜处于小窗状态：第一条调妆容，第二条调滤镜
                fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.apply {
                    // Bar progress is turned back into a percent with toPercent before it reaches
                    // the view model.
                    this.bindSeekBarTouch(
                        { progress -> fragment.viewModel?.updateCurMakeUpValue(progress.toPercent()) },
                        { fragment.viewModel?.reportEffectProgress(true, true) })
                    this.setRange(100, 0)
                    this.setTile(fragment.getString(R.string.ln_live_beauty_effect_make_up), true)
                    this.setSubTile("")
                    this.showView()
                    fragment.landscapeJob?.cancel()
                    // launchWhenStarted holds the block while the lifecycle is below started. The
                    // job is kept so the next small-window filter can cancel it.
                    fragment.landscapeJob = fragmentScope(fragment).launchWhenStarted {
                        // Moves the bar and keeps the makeup value beside the filter value in the
                        // data source, from which the style's values come back when it is picked again.
                        collectProgressValue(filterStyleEffect.defaultValueFlow, this@apply, fragment, filterStyleEffect)
                    }
                }
                fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_second_seekbar)?.apply {
                    this.bindSeekBarTouch(
                        { progress -> fragment.viewModel?.updateCurFilterValue(progress.toPercent(), true) },
                        { fragment.viewModel?.reportEffectProgress(true, true) })
                    this.setRange(100, 0)
                    this.setTile(fragment.getString(R.string.ln_live_beauty_effect_common_light), true)
                    this.setSubTile("")
                    this.showView()
                    fragment.portraitJob?.cancel()
                    // Here portraitJob drives the second bar, while in the makeup branch it drives
                    // the first.
                    fragment.portraitJob = fragmentScope(fragment).launchWhenStarted {
                        collectProgressEffect(filterStyleEffect.displayValue, this@apply, fragment, filterStyleEffect)
                    }
                }
            }
        } else if (filterStyleEffect is BeautyEffect.ExtendedEffect.MakeUpEffectList) {
            fragment.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.apply {
                this.bindSeekBarTouch(
                    { progress -> fragment.viewModel?.updateCurMakeUpValue(progress.toPercent()) },
                    { fragment.viewModel?.reportEffectProgress(true, true) })
                this.setRange(100, 0)
                this.setTile(fragment.getString(R.string.ln_live_beauty_effect_common_light), true)
                this.setSubTile("")
                this.showView()
                fragment.portraitJob?.cancel()
                fragment.portraitJob = fragmentScope(fragment).launchWhenStarted {
                    // Each displayed value is passed to MakeUpEffectProgressEmitter for this bar.
                    filterStyleEffect.displayValue.collect(MakeUpEffectProgressEmitter(this@apply, fragment, filterStyleEffect))
                }
            }
        }
    }

}
