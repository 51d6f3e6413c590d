/*
 * Binds OfficialMaterialUiItem entries into material_item rows. The row layout is fixed per
 * adapter by showDetails: either a cover with an mm:ss duration and an action button, or a cover
 * only with a GIF badge. Every tap is reported twice. First the shared callback gets the item and
 * the row view, then selectListener handles a row tap and actionListener handles an action-button
 * tap. The row highlight comes from comparing each item's uniqueKey() with selectedIds.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.yy.yycampro.home.R

/**
 * 素材列表 Adapter
 */
class MaterialListAdapter(
    private val showDetails: Boolean,
    private val callback: (OfficialMaterialUiItem, View, Boolean) -> Unit,
    private val selectListener: MaterialItemListener,
    private val actionListener: MaterialItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read by adapter position in onBindViewHolder; getItemCount reports its size.
     */
    val items = mutableListOf<OfficialMaterialUiItem>()
    /**
     * Holds uniqueKey() values; a row shows as selected when its item's key is in this set.
     */
    val selectedIds = mutableSetOf<String>()

    /**
     * Looks up the four child views once per inflated row, so rebinding a recycled row does not
     * search the view tree again.
     */
    class MaterialViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById(R.id.iv_thumb)
        val gifBadge: ImageView = itemView.findViewById(R.id.iv_gif_tag)
        val durationText: TextView = itemView.findViewById(R.id.tv_duration)
        val actionButton: ImageView = itemView.findViewById(R.id.iv_action)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.material_item, parent, false)
        return MaterialViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // There is only one view type and onCreateViewHolder always builds a MaterialViewHolder,
        // so this cast holds.
        holder as MaterialViewHolder
        val uiItem = items[position]
        val item = uiItem.item
        val lang = uiItem.langCode
        val material = uiItem.item

        // Recycled rows keep their old state, so the selected flag is reset on every bind.
        holder.itemView.isSelected = selectedIds.contains(uiItem.uniqueKey())

        // The cover falls back in order: the language cover if it is non-empty, then the preview
        // URL if it is non-empty, otherwise null, which leaves Glide showing default_pic.
        if (showDetails) {
            // 显示详情模式：封面 + 时长 + 主按钮
            val cover = findLanguageContent(material, lang)?.coverUrl
                ?.takeIf { it.isNotEmpty() }
                ?: getPreviewUrl(uiItem).takeIf { it.isNotEmpty() }
            Glide.with(holder.itemView.context)
                .load(cover)
                .placeholder(R.drawable.default_pic)
                .error(R.drawable.default_pic)
                .centerCrop()
                .into(holder.thumbnail)

            // 隐藏GIF角标
            holder.gifBadge.visibility = View.GONE

            // 更新时长
            val durationSecond = findLanguageContent(material, lang)?.durationSeconds ?: 0
            // Example: 125 seconds gives minute 2 and second 5, shown as "02:05"; Locale.US keeps
            // the digits ASCII.
            val durationText = if (durationSecond > 0) {
                val minute = durationSecond / 60
                val second = durationSecond % 60
                String.format(java.util.Locale.US, "%02d:%02d", minute, second)
            } else {
                // 如果没有durationSeconds，尝试使用原来的duration字段
                item.duration
            }
            
            // When the language entry has no positive duration, the item's own duration string is
            // shown, and an empty string hides the label.
            holder.durationText.text = durationText
            holder.durationText.visibility = if (durationText.isNotEmpty()) View.VISIBLE else View.GONE

            holder.actionButton.visibility = View.VISIBLE
            // In detail mode the action button sends false to the callback, while a row tap sends
            // true.
            holder.actionButton.setOnClickListener {
                callback.invoke(uiItem, holder.itemView, false)
                actionListener.onItemClick(uiItem.item, position)
            }
        } else {
            // 仅封面 + GIF角标（如适用）
            val cover = getPreviewUrl(uiItem).takeIf { it.isNotEmpty() }
            // Cover-only mode skips the language cover and uses only the preview URL.
            Glide.with(holder.itemView.context)
                .load(cover)
                .placeholder(R.drawable.default_pic)
                .error(R.drawable.default_pic)
                .centerCrop()
                .into(holder.thumbnail)
            holder.durationText.visibility = View.GONE
            // 动图角标（使用文件扩展名判断，忽略URL参数）
            val gifBadge = getFileName(uiItem)
                .substringBefore('?')
                .substringAfterLast('.', "")
                .equals("gif", ignoreCase = true)
            // Example: "a/b.GIF?x=1" becomes "a/b.GIF" and then "GIF", which matches and shows the
            // badge; a name with no dot yields "" and hides it.
            holder.gifBadge.visibility = if (gifBadge) View.VISIBLE else View.GONE

            holder.actionButton.visibility = View.VISIBLE
            holder.actionButton.setOnClickListener {
                callback.invoke(uiItem, holder.itemView, true)
                actionListener.onItemClick(uiItem.item, position)
            }
        }

        // 点击整个条目
        holder.itemView.setOnClickListener {
            // A row tap sends true to the callback in both modes and then goes to selectListener
            // rather than actionListener.
            callback.invoke(uiItem, holder.itemView, true)
            selectListener.onItemClick(uiItem.item, position)
        }
    }

    override fun getItemCount(): Int = items.size
}
