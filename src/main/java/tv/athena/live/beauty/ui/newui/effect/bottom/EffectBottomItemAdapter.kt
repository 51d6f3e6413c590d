/*
 * Adapts the bottom tab items to RecyclerView rows, all inflated from one layout into
 * AudioEffectViewHolder, which shares the fragment's tip helper. The fragment assigns items and
 * itemClickListener and triggers notifications itself, since the adapter does no diffing. Binding
 * sets the icon and name, styles each row by isEnable, syncs the red point with isSelected, and
 * forwards clicks with the row's position.
 */
package tv.athena.live.beauty.ui.newui.effect.bottom

import tv.athena.live.beauty.R
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.ui.newui.effect.widget.RedPointLinearLayout
import unnamed.AudioEffectViewHolder
import unnamed.EffectBottomItem
import unnamed.RecyclerUtils

/**
 * Receives the adapter position and the item at that position.
 */
typealias ItemClickListener = (Int, EffectBottomItem) -> Unit

class EffectBottomItemAdapter constructor(private val bottomBeautyTip: BottomBeautyTipUtil) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items = emptyList<EffectBottomItem>()
    /**
     * The default is a no-op, so clicks before the fragment assigns a listener do nothing.
     */
    var itemClickListener: ItemClickListener = { _, _ -> }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val root = LayoutInflater.from(parent.context)
            .inflate(R.layout.d8, parent, false)
        return AudioEffectViewHolder(root, bottomBeautyTip)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast always holds because onCreateViewHolder returns only AudioEffectViewHolder.
        holder as AudioEffectViewHolder
        val item = items[position]
        holder.itemView.findViewById<ImageView>(R.id.c27).setImageResource(
            item.icon
        )
        val sbField = item.sbField
        holder.itemView.findViewById<TextView>(R.id.c28).text = item.name
        // Enabled rows get icon alpha 1 and setGrayscale(true). Disabled rows get alpha 0.4 and
        // setGrayscale(false). The title colors differ between the two.
        if (item.isEnable) {
            val ivEffectImg = holder.itemView.findViewById<ImageView>(R.id.c27)
            RecyclerUtils.setGrayscale(ivEffectImg, true)
            val tvEffectTitle = holder.itemView.findViewById<TextView>(R.id.c28)
            tvEffectTitle.setTextColor(Color.parseColor("#E6FFFFFF"))
            holder.itemView.findViewById<ImageView>(R.id.c27).alpha = 1f
        } else {
            holder.itemView.findViewById<ImageView>(R.id.c27).alpha = 0.4f
            val ivEffectImg = holder.itemView.findViewById<ImageView>(R.id.c27)
            RecyclerUtils.setGrayscale(ivEffectImg, false)
            val beautyItem = holder.itemView
            val tvEffectTitle = beautyItem.findViewById<TextView>(R.id.c28)
            tvEffectTitle.setTextColor(Color.parseColor("#99FFFFFF"))
        }
        (holder.itemView as? RedPointLinearLayout)?.run {
            if (needShowRedPoint != item.isSelected) {
                needShowRedPoint = item.isSelected
                invalidate()
            }
        }

        // For "effect" and "matting" rows, the drawable's imageAlpha is set to 255, the maximum,
        // 200 ms after binding. This is separate from the view alpha set above.
        if (sbField == "effect") {
            holder.itemView.postDelayed({
                holder.itemView.findViewById<ImageView>(R.id.c27).imageAlpha = 255
            }, 200)
        }
        if (sbField == "matting") {
            holder.itemView.postDelayed({
                holder.itemView.findViewById<ImageView>(R.id.c27).imageAlpha = 255
            }, 200)
        }
        // The listener captures the position at bind time and reads items[position] when clicked,
        // so it sees whichever item is at that index then.
        holder.itemView.setOnClickListener {
            itemClickListener.invoke(position, items[position])
        }
    }
}
