/*
 * RecyclerView holder that ties an item view to a BeautyManager callback and has a single default
 * view type, 0.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemViewHolder(itemView: View, val callback: BeautyManager?) :
    RecyclerView.ViewHolder(itemView) {

    companion object {

        const val DEFAULT_VIEW_TYPE = 0
    }
}
