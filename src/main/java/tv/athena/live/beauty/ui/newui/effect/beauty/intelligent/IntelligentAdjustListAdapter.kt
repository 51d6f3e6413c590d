/*
 * Adapts a caller-owned list of IntelligentAdjustViewItem for the face-adjust list. Item type 1
 * becomes a topic-group holder and any other type a face-adjust holder; both receive the component
 * context. Binding hands the item to BaseEffectViewHolder.bindItem and attaches a click listener
 * that reports the item to mItemClick.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.intelligent

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import unnamed.BaseEffectViewHolder
import unnamed.BeautyManager
import unnamed.FaceAdjustViewHolder
import unnamed.IntelligentAdjustViewItem
import unnamed.TopicGroupViewHolder

internal class IntelligentAdjustListAdapter(
    val componentContext: BeautyManager?,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Public and mutable, so callers fill it and must notify the adapter after changing it.
     */
    val items: MutableList<IntelligentAdjustViewItem> = mutableListOf()

    var mItemClick: ((item: IntelligentAdjustViewItem?, pos: Int?, oldItem: IntelligentAdjustViewItem?) -> Unit) =
        { _, _, _ -> }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].itemType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BaseEffectViewHolder).bindItem(items[position])
        val item = items[position]
        holder.itemView.setOnClickListener {
            // The index is looked up when the click happens. It gives the first equal item, or -1
            // if the item has since been removed, and oldItem is always null here.
            mItemClick.invoke(item, items.indexOf(item), null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            TopicGroupViewHolder.TopicGroupViewHolderFactory.create(parent, componentContext)
        } else {
            FaceAdjustViewHolder.Factory.create(parent, componentContext)
        }
    }
}
