/*
 * Lays out beauty items in a four-column grid and forces every generated child layout width to one
 * cell size, computed once at construction as a quarter of the shorter screen side.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import unnamed.BeautyLog
import unnamed.DialogUtils
import unnamed.ScreenUtils

open class BeautyGridLayoutManager(context: Context?) : GridLayoutManager(context, 4) {
    @JvmField
    var itemWidth = DialogUtils.dpToPx(56f)
    final override fun generateLayoutParams(c: Context?, attrs: AttributeSet?): RecyclerView.LayoutParams {
        val lp = super.generateLayoutParams(c, attrs)
        lp.width = itemWidth
        return lp
    }

    init {
        // Example: a 1080 px display width and 2340 px screen height give min(1080, 2340) / 4 =
        // 270 px per cell.
        val beautyGridSizeBean = DialogUtils.getDisplayMetrics().widthPixels.coerceAtMost(ScreenUtils.getScreenHeight()) / 4
        itemWidth = beautyGridSizeBean
        BeautyLog.logInfo(
            "BeautyGridLayoutManager",
            "size = $beautyGridSizeBean" + ", parentWidth = " + 0
        )
    }
}
