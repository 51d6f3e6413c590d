/*
 * Holds an item view with an optional BeautyManager2 listener; its view type constant is zero.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemViewHolder3(itemView: View,listener: BeautyManager2?): RecyclerView.ViewHolder(itemView){

    val listener = listener

    companion object{
        const val viewType = 0
    }

}
