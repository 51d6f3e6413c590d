/*
 * Grid of the more panel's tiles: icon, name, checked and enabled state and the red dot. A click on
 * an enabled tile runs its onClick and redraws the tile, since the click may have toggled it.
 */
package com.yy.yycampro.home.main.ui.bottom

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yy.yycampro.home.databinding.ItemMorePanelListBinding

class MoreSettingAdapter : RecyclerView.Adapter<MoreSettingAdapter.ItemHolder>() {

    var items: List<MoreSettingItem> = emptyList()

    class ItemHolder(val binding: ItemMorePanelListBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder =
        ItemHolder(ItemMorePanelListBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position]
        holder.binding.icon.setImageResource(item.iconRes)
        holder.binding.title.text = item.name
        holder.binding.thumbnail.visibility = if (item.showRedDot) View.VISIBLE else View.GONE
        holder.itemView.isSelected = item.isChecked
        holder.itemView.isEnabled = item.isEnabled
        holder.itemView.alpha = if (item.isEnabled) 1f else 0.4f
        holder.itemView.setOnClickListener {
            if (!item.isEnabled) return@setOnClickListener
            item.onClick(item)
            notifyItemChanged(holder.bindingAdapterPosition)
        }
    }

    /**
     * Replaces the tile the comparator finds equal to item, if there is one. The new tile brings
     * state only; the click action of the tile it replaces is kept.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateItem(item: MoreSettingItem, comparator: Comparator<MoreSettingItem>) {
        val index = items.indexOfFirst { comparator.compare(it, item) == 0 }
        if (index < 0) return
        items = items.toMutableList().also { it[index] = item.copy(onClick = it[index].onClick) }
        notifyItemChanged(index)
    }
}
