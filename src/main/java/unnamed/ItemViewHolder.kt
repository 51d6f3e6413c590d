/*
 * RecyclerView holder that ties an item view to a BeautyManager2 callback and has a single default
 * view type, 0.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemViewHolder(itemView: View, val callback: BeautyManager2?) :
    RecyclerView.ViewHolder(itemView) {

    companion object {

        const val DEFAULT_VIEW_TYPE = 0
    }
}
