/*
 * Hit-tests a point given in the parent's coordinates against this group's children, widening each
 * child's box by expand on every side. Children are checked from last to first, so the topmost
 * match wins, and null means no child was hit.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.multitext

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import unnamed.BeautyLog
import unnamed.DialogUtils

/**
 * 鼠标点到太边缘需要更加宽松，传递点击事件给 子view
 */
class MultiTextFakerViewGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val tag = "MultiTextFakerViewGroup"

    /**
     * 鼠标触摸范围扩大值
     */
    private val expand by lazy {
        DialogUtils.dpIntToPx(5)
    }

    fun findTopChildAt(x: Int, y: Int): View? {
        // Shifts x and y into this group's own coordinates, since child bounds are relative to it.
        val locationX = x - left
        val locationY = y - top
        BeautyLog.logInfo(tag, "findTopChildUnderByParentView locationX=$locationX , locationY=$locationY")
        for (i in (childCount - 1) downTo 0) {
            val child: View = getChildAt(i)
            // Left and top edges are inclusive, right and bottom exclusive, each pushed outward by
            // expand pixels.
            if ((locationX >= (child.left - expand)) && (locationX < (child.right + expand)) && (locationY >= (child.top - expand)) && (locationY < (child.bottom + expand))) {
                BeautyLog.logInfo(tag, "findTopChildUnderByParentView had child")
                return child
            }
        }

        return null
    }

}
