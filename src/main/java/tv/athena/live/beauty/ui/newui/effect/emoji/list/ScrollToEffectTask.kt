package tv.athena.live.beauty.ui.newui.effect.emoji.list

import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.R

/**
 * Scrolls the emoji list to the given position once the list has had time to lay out; nothing
 * happens if the fragment's view is gone by then.
 */
internal class ScrollToEffectTask(private val fragment: EmojiEffectListFragment, private val position: Int) : Runnable {
    override fun run() {
        fragment.view?.findViewById<RecyclerView>(R.id.emoji_list)?.smoothScrollToPosition(position)
    }
}
