/*
 * Shows official materials as thumbnail cells and lets the user toggle a selection by tapping a
 * cell. Selection is kept in selectedIds by each item's uniqueKey, and each toggle reports the new
 * count through onSelectChanged. When selectable is true, a cell shows the language cover and
 * duration and its more button calls onPlayClick. Otherwise, a cell shows a GIF badge and its more
 * button calls onExpandClick. SubmitListDiffCallback reads items as the old list, so the diff must
 * be computed before items is replaced.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.yy.yycampro.home.R
import java.util.Locale
import unnamed.OfficialMaterialUiItem

class OfficialMaterialAdapter(
    val selectable: Boolean,
    val onSelectChanged: (Int) -> Unit,
    val onPlayClick: (OfficialMaterialUiItem) -> Unit,
    val onExpandClick: (OfficialMaterialUiItem) -> Unit,
) : RecyclerView.Adapter<OfficialMaterialAdapter.ImageViewHolder>() {

    /**
     * Public and filled by the caller; every click handler looks items up here by its current
     * position.
     */
    val items = arrayListOf<OfficialMaterialUiItem>()
    /**
     * Keyed by uniqueKey, not by position, so a selection stays on its item when the list shifts;
     * insertion order is kept.
     */
    val selectedIds = linkedSetOf<String>()

    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById(R.id.ivThumbnail)
        val gifBadge: ImageView = itemView.findViewById(R.id.ivGif)
        val durationView: TextView = itemView.findViewById(R.id.tvDuration)
        val moreButton: ImageView = itemView.findViewById(R.id.ivMore)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_official_material_image,
            parent,
            false
        )
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val uiItem = items[position]
        val model = uiItem.item
        val langCode = uiItem.langCode
        // Drives the cell's selected-state look from the shared key set on every bind.
        holder.itemView.isSelected = selectedIds.contains(uiItem.uniqueKey())

        if (selectable) {
            val languageContent = model.findLanguageContent(langCode)
            // Uses the cover of the matching language content when it is present and not empty,
            // and otherwise the item's own thumbnail.
            val thumb = languageContent?.coverUrl?.takeIf { it.isNotEmpty() }
                ?: uiItem.resolveThumbnailUrl()
            Glide.with(holder.itemView.context)
                .load(thumb.takeIf { it.isNotEmpty() })
                .placeholder(R.mipmap.ic_place_holder)
                .error(R.mipmap.ic_place_holder)
                .centerCrop()
                .into(holder.thumbnail)

            holder.gifBadge.visibility = View.GONE

            // With 125 seconds this shows "02:05"; with zero or no content it shows
            // model.duration, and the view is hidden when that is empty.
            val primaryDuration = model.findLanguageContent(langCode)?.durationSeconds ?: 0
            val durationText = if (primaryDuration > 0) {
                String.format(Locale.US, "%02d:%02d", primaryDuration / 60, primaryDuration % 60)
            } else {
                model.duration
            }
            holder.durationView.text = durationText
            holder.durationView.visibility = if (durationText.isNotEmpty()) View.VISIBLE else View.GONE
            holder.moreButton.visibility = View.VISIBLE
            holder.moreButton.setOnClickListener {
                // Reads the position at click time because the bound position may be stale;
                // NO_POSITION (-1) fails the range check.
                val pos = holder.bindingAdapterPosition
                if (pos in items.indices) onPlayClick(items[pos])
            }
        } else {
            val thumb = uiItem.resolveThumbnailUrl()
            Glide.with(holder.itemView.context)
                .load(thumb.takeIf { it.isNotEmpty() })
                .placeholder(R.mipmap.ic_place_holder)
                .error(R.mipmap.ic_place_holder)
                .centerCrop()
                .into(holder.thumbnail)
            holder.durationView.visibility = View.GONE
            val materialFileUrl = uiItem.resolveFileUrl()
            // The query is dropped before the extension is taken, so ".../a.GIF?v=1" gives "GIF"
            // and shows the badge; a URL with no dot gives "".
            val extension = materialFileUrl.substringBefore('?').substringAfterLast('.', "")
            holder.gifBadge.visibility = if (extension.equals("gif", ignoreCase = true)) {
                View.VISIBLE
            } else {
                View.GONE
            }
            holder.moreButton.visibility = View.VISIBLE
            holder.moreButton.setOnClickListener {
                val pos = holder.bindingAdapterPosition
                if (pos in items.indices) onExpandClick(items[pos])
            }
        }

        holder.itemView.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos !in items.indices) return@setOnClickListener
            val key = items[pos].uniqueKey()
            // add returns false when the key is already present, and then the key is removed, so
            // each tap flips the state.
            if (!selectedIds.add(key)) selectedIds.remove(key)
            // Rebinds the cell so isSelected refreshes, then reports the selection size.
            notifyItemChanged(pos)
            onSelectChanged(selectedIds.size)
        }
    }

    override fun getItemCount(): Int = items.size
}
