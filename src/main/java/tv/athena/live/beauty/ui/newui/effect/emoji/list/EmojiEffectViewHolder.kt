/*
 * Holds one emoji effect list item view and keeps a component context, which may be null,
 * alongside it.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import unnamed.BeautyManager as BeautyComponentContext

internal class EmojiEffectViewHolder(view: View, val context: BeautyComponentContext?) :
    RecyclerView.ViewHolder(view) {
    companion object {
        const val VIEW_TYPE = 0
    }
}
