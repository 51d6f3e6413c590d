package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.bean.ModifyType
import tv.athena.live.beauty.component.beauty.BeautyComponent
import tv.athena.live.beauty.ui.business.effect.toPercent
import tv.athena.live.beauty.ui.newui.utils.scopeOf

class BeautyPreviewCommitter(
    private val fragment: BeautyEffectViewPageFragment
) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        // Runs only once resumed; notifyModify is still sent when viewModel is null but the
        // component exists.
        scopeOf(fragment).launchWhenResumed {
            fragment.viewModel?.previewBeautyLevel(progress.toPercent())
            (fragment.beautyComponent?.component as BeautyComponent?)?.componentContext?.commonService?.notifyModify(ModifyType.Beauty)
        }
    }
}
