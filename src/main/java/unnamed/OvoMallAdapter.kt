/*
 * Shows OvoMallItem entries as image-and-title rows in a RecyclerView and passes taps to the given
 * handler. Items arrive through ListAdapter's submitList, and ItemDiffCallback lets the list diff
 * updates: rows are matched by id and rebound when the items are not equal. onCreateViewHolder
 * inflates one layout per row and caches its views in ItemViewHolder, and onBindViewHolder fills
 * those views from the current item.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.yy.yycampro.home.main.beauty.ovomall.ItemClickHandler
import com.yy.yycampro.home.R

class OvoMallAdapter(val listener: ItemClickHandler) :
    ListAdapter<OvoMallItem, OvoMallAdapter.ItemViewHolder>(OvoMallAdapter.ItemDiffCallback()) {

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = getItem(position)

        // Glide shows the default room cover while the avatar loads and again if loading fails, so
        // the image slot is never left empty.
        Glide.with(holder.image.context)
            .load(item.avatarUrl)
            .placeholder(R.drawable.ovo_default_room_cover)
            .error(R.drawable.ovo_default_room_cover)
            .into(holder.image)

        holder.title.text = item.name
        // Selection state and title colour are both set on every bind, because a recycled row
        // would otherwise keep the previous item's highlight.
        holder.selectedView.isSelected = item.isSelected
        if (item.isSelected) {
            holder.title.setTextColor(holder.itemView.resources.getColor(R.color.purple_200))
        } else {
            holder.title.setTextColor(holder.itemView.resources.getColor(R.color.white))
        }

        // The listener captures this bind's item and is replaced on each rebind, so a recycled row
        // always reports the item it now shows.
        holder.itemView.setOnClickListener {
            listener.onUnusual(item)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.ovo_mall_item_layout, parent, false)
        return ItemViewHolder(itemView)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val selectedView: FrameLayout = itemView.findViewById(R.id.fl_select)
        val image: ImageView = itemView.findViewById(R.id.iv_image)
        val title: TextView = itemView.findViewById(R.id.tv_tag)

        companion object {
            const val DEFAULT_VIEW_TYPE = 0
        }
    }

    class ItemDiffCallback : DiffUtil.ItemCallback<OvoMallItem>() {

        override fun areItemsTheSame(oldItem: OvoMallItem, newItem: OvoMallItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: OvoMallItem, newItem: OvoMallItem): Boolean {
            // A row is rebound only when equals returns false, so a selection change must come as
            // an item that differs under equals for the highlight to refresh.
            return oldItem == newItem
        }
    }
}
