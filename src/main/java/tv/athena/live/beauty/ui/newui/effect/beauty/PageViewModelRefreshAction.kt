package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.BeautyEffectViewPageViewModel

/**
 * Asks the page view model, if there is one, to refresh its effect.
 */
internal class PageViewModelRefreshAction(
    private val fragment: BeautyEffectViewPageFragment,
) : () -> Unit {
    /**
     * When the fragment returns no page view model, invoking this action does nothing at all.
     */
    override fun invoke() {
        val model: BeautyEffectViewPageViewModel? = fragment.viewModel
        model?.refreshEffect(true, false)
    }
}
