/*
 * Binds the green-matting setting list (GreenMattingSettingViewModel's current items): the on/off
 * switch, the placeholder picker, the back header and the colour choices. Each row shows the
 * item's icon and title; the switch row shows its checked state and a colour row is selected when
 * its option type is the repository's current colour option. A tap toggles a switch first, then
 * runs the item's own click action and rebinds the list.
 */
package tv.athena.live.beauty.ui.matting.view.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.component.matting.data.ColorOptType
import tv.athena.live.beauty.ui.matting.model.ColorItem
import tv.athena.live.beauty.ui.matting.model.GreenMattingSettingItem
import tv.athena.live.beauty.ui.matting.model.PickerItem
import tv.athena.live.beauty.ui.matting.model.SwitchItem
import unnamed.BeautyManager

class MattingItemAdapter(
    private val scope: LifecycleCoroutineScope,
    private val host: BeautyManager?,
    private val mattingComponent: MattingComponentViewModel?
) : RecyclerView.Adapter<MattingItemAdapter.ItemHolder>() {

    companion object {
        private const val TYPE_DEFAULT = 0
        private const val TYPE_LOCAL = 1
        private const val TYPE_GREEN = 3
    }

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView? = view.findViewById(R.id.ent_matting_item_image)
        val title: TextView? = view.findViewById(R.id.tvTitle)
    }

    /**
     * The rows to show; entries that are not GreenMattingSettingItem are bound empty. Callers
     * notify the adapter after replacing it.
     */
    var items: List<Any> = emptyList()

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is SwitchItem -> TYPE_GREEN
        is PickerItem -> TYPE_LOCAL
        else -> TYPE_DEFAULT
    }

    /** The repository's current colour option; null without a green-matting repository. */
    private fun currentColorOptType(): ColorOptType? =
        mattingComponent?.greenMattingRepoFlowAlias?.value?.colorOptTypeFlow?.value

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position] as? GreenMattingSettingItem
        holder.title?.text = item?.title.orEmpty()
        if (item == null) {
            holder.image?.setImageDrawable(null)
            holder.image?.isSelected = false
            holder.itemView.isSelected = false
            holder.itemView.setOnClickListener(null)
            return
        }
        if (item.iconId != 0) {
            holder.image?.setImageResource(item.iconId)
        } else {
            holder.image?.setImageDrawable(null)
        }
        val selected = when (item) {
            is SwitchItem -> item.checked
            is ColorItem -> item.optType != null && item.optType == currentColorOptType()
            else -> false
        }
        holder.image?.isSelected = selected
        holder.itemView.isSelected = selected
        // Reassigned on every bind, so the click always runs the item currently at this position.
        holder.itemView.setOnClickListener {
            if (item is SwitchItem) {
                item.checked = !item.checked
            }
            item.onItemClick?.invoke()
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val layout = when (viewType) {
            TYPE_LOCAL -> R.layout.yy_beauty_layout_matting_list_item_local
            TYPE_GREEN -> R.layout.yy_beauty_layout_matting_list_item_green
            else -> R.layout.yy_beauty_layout_matting_list_item_default
        }
        return ItemHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }
}
