package tv.athena.live.beauty.ui.matting.view

import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.R

/**
 * Scrolls the matting effect list to the given position once the list has had time to lay out;
 * nothing happens if the fragment's view is gone by then.
 */
internal class ScrollToEffectRunnable(private val fragment: MattingEffectListFragment, private val position: Int) : Runnable {
    override fun run() {
        fragment.view?.findViewById<RecyclerView>(R.id.rv_sticker_list)?.smoothScrollToPosition(position)
    }
}
