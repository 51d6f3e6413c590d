package tv.athena.live.beauty.component.ui.newui.effect.history

/**
 * Shows the history page of the chosen tab, 0 automatic and 1 naming, and hides the other one.
 */
internal class TabSelectedListener(private val fragment: BeautyHistoryDialogViewPageFragment) : (Int) -> Unit {
    override fun invoke(index: Int) {
        val shown = if (index == 0) fragment.automaticFragment else fragment.namingFragment
        val hidden = if (index == 0) fragment.namingFragment else fragment.automaticFragment
        if (shown == null || shown === fragment.visibleFragment || !fragment.isAdded) return
        val transaction = fragment.childFragmentManager.beginTransaction().show(shown)
        hidden?.let { transaction.hide(it) }
        transaction.commitAllowingStateLoss()
        fragment.visibleFragment = shown
    }
}
