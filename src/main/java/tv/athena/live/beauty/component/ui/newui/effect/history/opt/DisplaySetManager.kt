package tv.athena.live.beauty.component.ui.newui.effect.history.opt

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Pull-to-refresh of a history page: queries the history again and ends the spinner; the new list
 * arrives through the view model's items.
 */
internal class DisplaySetManager(private val fragment: BeautyHistoryOptFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.getEffectViewModel()?.queryData()
        fragment.refreshLayout?.isRefreshing = false
    }
}
