/*
 * Holds an item view with an optional BeautyManager listener; its view type constant is zero.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class MattingEffectViewHolder(itemView: View,listener: BeautyManager?): RecyclerView.ViewHolder(itemView){

    val listener = listener

    companion object{
        const val viewType = 0
    }

}
