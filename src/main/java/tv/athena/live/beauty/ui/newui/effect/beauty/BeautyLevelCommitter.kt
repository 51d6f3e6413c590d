/*
 * Turns an Int progress into a beauty level set with flag false, then sends a Beauty modify notice
 * through the fragment's component.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.bean.ModifyType
import tv.athena.live.beauty.component.beauty.BeautyComponent
import tv.athena.live.beauty.ui.business.effect.toPercent
import tv.athena.live.beauty.ui.newui.utils.scopeOf

class BeautyLevelCommitter(
    private val fragment: BeautyEffectViewPageFragment
) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        // Deferred until the fragment is resumed; the two calls are independent, so a null
        // viewModel still lets the notice go out.
        scopeOf(fragment).launchWhenResumed {
            fragment.viewModel?.setBeautyLevel(progress.toPercent(), false)
            (fragment.beautyComponent?.component as BeautyComponent?)?.componentContext?.commonService?.notifyModify(ModifyType.Beauty)
        }
    }
}
