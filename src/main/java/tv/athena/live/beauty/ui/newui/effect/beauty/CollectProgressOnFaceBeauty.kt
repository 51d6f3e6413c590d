package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.beauty.utils.bindSeekBarTouch
import tv.athena.live.beauty.component.common.widget.EffectSeekBar

/**
 * Touch actions are bound before collecting. The call suspends while the flow is collected and
 * returns at once if viewModel or its flow is null.
 */
suspend fun BeautyEffectViewPageFragment.collectProgressOnFaceBeauty() {
    this.findViewCached<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.bindSeekBarTouch(FaceBeautySeekStartAction(this), FaceBeautySeekStopAction(this))
    this.viewModel?.editEffectItemFlow?.collect(FaceBeautyProgressCollector(this))
}
