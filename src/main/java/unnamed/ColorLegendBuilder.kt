/*
 * Builds legend rows: each row is a horizontal LinearLayout holding an 8 dp oval dot of the given
 * colour and a wrapping 10 sp label. The constructor keeps the context, container and items, while
 * type is only taken as a constructor parameter.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ShowType

/**
 * 图例行构建器：每一行由彩色圆点与说明文字组成。
 */
class ColorLegendBuilder(
    private val context: Context,
    private val container: FrameLayout,
    type: ShowType,
    private val items: List<ResourceItemListBean>,
) {
    /**
     * Returns the row without attaching it; the caller adds it to a parent, where the 2 dp top
     * margin spaces consecutive rows apart.
     */
    fun createLegendRow(color: Int, text: String): LinearLayout {
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = 2.dpToPxInt()
            }
        }
        
        // Colored dot
        val dot = View(context).apply {
            val size = 8.dpToPxInt()
            // The 8 dp end margin separates the dot from its label.
            layoutParams = LinearLayout.LayoutParams(size, size).apply {
                marginEnd = 8.dpToPxInt()
            }
            background = GradientDrawable().apply {
                setShape(GradientDrawable.OVAL)
                setColor(color)
            }
        }
        
        // Text label
        val label = TextView(context).apply {
            this.text = text
            textSize = 10f
            setTextColor(context.getColor(2131099783))
            textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            // Multi-line so that long descriptions wrap within the full-width label.
            isSingleLine = false
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        
        row.addView(dot)
        row.addView(label)
        return row
    }

}
