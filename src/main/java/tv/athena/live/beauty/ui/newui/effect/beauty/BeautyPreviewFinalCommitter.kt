/*
 * Previews a beauty level from Int progress through previewBeautyLevel, which takes no flag, then
 * sends a Beauty modify notice; its body matches BeautyPreviewCommitter.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.bean.ModifyType
import tv.athena.live.beauty.component.beauty.BeautyComponent
import tv.athena.live.beauty.ui.business.effect.toPercent
import tv.athena.live.beauty.ui.newui.utils.scopeOf

class BeautyPreviewFinalCommitter(
    private val fragment: BeautyEffectViewPageFragment
) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        scopeOf(fragment).launchWhenResumed {
            // Progress is converted by toPercent before the view model receives it.
            fragment.viewModel?.previewBeautyLevel(progress.toPercent())
            (fragment.beautyComponent?.component as BeautyComponent?)?.componentContext?.commonService?.notifyModify(ModifyType.Beauty)
        }
    }
}
