/*
 * Same flow as BeautyLevelCommitter, but calls setBeautyLevel with flag true, followed by the same
 * Beauty modify notice.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.bean.ModifyType
import tv.athena.live.beauty.component.beauty.BeautyComponent
import tv.athena.live.beauty.ui.business.effect.toPercent
import tv.athena.live.beauty.ui.newui.utils.scopeOf

class BeautyLevelFinalCommitter(
    private val fragment: BeautyEffectViewPageFragment
) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        // The body runs only once the lifecycle reaches resumed, so progress sent while paused is
        // applied later.
        scopeOf(fragment).launchWhenResumed {
            fragment.viewModel?.setBeautyLevel(progress.toPercent(), true)
            (fragment.beautyComponent?.component as BeautyComponent?)?.componentContext?.commonService?.notifyModify(ModifyType.Beauty)
        }
    }
}
