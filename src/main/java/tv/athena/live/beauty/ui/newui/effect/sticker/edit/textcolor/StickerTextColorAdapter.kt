/*
 * Binds a list of ColorItem entries to CircleStrokeView swatches and passes the tapped item's
 * color to mItemClick. A selected item gets the white stroke and a 32 dp swatch, and the others
 * get 26 dp with no stroke. Selection lives in ColorItem.selected, so callers must update that
 * flag and notify the adapter before the display changes.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.R
import unnamed.DialogUtils

/**
 * Description: 颜色选择器
 *
 */
class StickerTextColorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Content
     */
    var items: ArrayList<ColorItem>? = null
    /**
     * Receives the tapped item's color and does nothing until a caller assigns it.
     */
    var mItemClick: (StickerTextColor) -> Unit = {}

    /**
     * Count
     */
    override fun getItemCount(): Int {
        // A null list counts as empty.
        return items?.size ?: 0
    }

    /**
     * Bind data.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as ColorViewHolder) {
            // The item@ label names the ColorItem so the inner apply on the view can read its
            // selected flag explicitly.
            items?.get(position)?.apply item@{
                itemView.findViewById<CircleStrokeView>(R.id.ivImage).apply {
                    // parseColor throws IllegalArgumentException on a malformed string, so both
                    // fields must hold valid color strings such as #RRGGBB.
                    outlineColor = Color.parseColor(color.outline)
                    solidColor = Color.parseColor(color.textColor)
                    // Both branches reset the stroke and the size because recycled holders keep
                    // the values from their previous item.
                    if (this@item.selected) {
                        showStroke = true
                        val image = findViewById<View>(R.id.ivImage) as CircleStrokeView
                        val params = image.layoutParams as ViewGroup.LayoutParams
                        params.width = DialogUtils.dpIntToPx(32)
                        params.height = DialogUtils.dpIntToPx(32)
                        image.layoutParams = params
                    } else {
                        showStroke = false
                        val image = findViewById<View>(R.id.ivImage) as CircleStrokeView
                        val params = image.layoutParams as ViewGroup.LayoutParams
                        params.width = DialogUtils.dpIntToPx(26)
                        params.height = DialogUtils.dpIntToPx(26)
                        image.layoutParams = params
                    }
                }
                itemView.setOnClickListener {
                    mItemClick(color)
                }
            }
        }
    }

    /**
     * Create view holder.
     * @param group root view
     * @param viewType view type (no use)
     * @return View Holder
     */
    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ColorViewHolder(LayoutInflater.from(group.context).inflate(R.layout.item_sticker_text, group, false)!!)
    }

    /**
     * Color view holder.
     */
    class ColorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        class ColorItemStub {
        }
    }

    class ColorItem(val color: StickerTextColor) {
        var selected = false
    }
}
