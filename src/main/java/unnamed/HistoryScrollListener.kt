/*
 * Closes the adapter's open swipe menu as soon as the user starts dragging the list, and clears
 * the reference so the same menu is not closed again.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.component.ui.newui.effect.history.opt.BeautyHistoryOptFragment
import tv.athena.live.beauty.component.ui.newui.effect.history.opt.BeautyHistoryListAdapter

/**
 * 历史记录滑动监听器
 *
 * 职责：处理历史记录列表滚动时的自动关闭菜单逻辑
 * 滑动行为：监听RecyclerView滚动事件
 */
class HistoryScrollListener(
    private val fragment: BeautyHistoryOptFragment
) : RecyclerView.OnScrollListener() {
    
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

        // The fragment installs its BeautyHistoryListAdapter on the same list this listener watches.
        val adapter = recyclerView.adapter as? BeautyHistoryListAdapter
        
        // 滚动时自动关闭已展开的菜单
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) { // 用户拖动开始
            // Nothing happens when the adapter is null.
            adapter?.openedMenu?.smoothClose()
            adapter?.openedMenu = null
        }
    }
}
