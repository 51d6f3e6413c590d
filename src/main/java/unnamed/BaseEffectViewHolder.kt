/*
 * Base view holder for effect rows; subclasses fill a row in bindItem and can use the shared
 * callback.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseEffectViewHolder(itemView:View,val callback: BeautyManager?):RecyclerView.ViewHolder(itemView) {
    abstract fun bindItem(effectListItem: EffectListItem)
}
