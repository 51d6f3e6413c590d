/*
 * Runs on the widget after its parent laid out again following an orientation swap: the listener
 * is removed, and the widget's outer rect is put back at the same position ratios in the new parent
 * size (left = ratio x free width), through its translation, which is also its drag offset. The
 * anchor ratios are only logged. The new placement is then pushed to the screen-record layout.
 */
package unnamed

import android.view.View
import com.yy.yycampro.home.main.resourcelibrary.workspace.SizeChangeListener
import com.yy.yycampro.home.main.resourcelibrary.workspace.SizeEditableWidget
import tv.athena.klog.api.KLog

class LayoutChangeRunnable(
    private val widget: SizeEditableWidget,
    private val outerRatioX: Float,
    private val parentWidth: Float,
    private val outerRatioY: Float,
    private val parentHeight: Float,
    private val anchorRatioX: Float,
    private val anchorRatioY: Float,
    private val parentView: View,
    private val listener: SizeChangeListener
) : Runnable {
    override fun run() {
        parentView.removeOnLayoutChangeListener(listener)
        val width = widget.width
        val height = widget.height
        if (width > 0 && height > 0) {
            widget.translationX = outerRatioX * (parentWidth - width).coerceAtLeast(0f) - widget.left
            widget.translationY = outerRatioY * (parentHeight - height).coerceAtLeast(0f) - widget.top
            widget.dragOffsetX = widget.translationX
            widget.dragOffsetY = widget.translationY
        }
        KLog.i(
            "SizeEditableWidget",
            "swapOrientation restore parent=${parentWidth.toInt()}x${parentHeight.toInt()} " +
                "outerRatio=($outerRatioX,$outerRatioY) anchorRatio=($anchorRatioX,$anchorRatioY) " +
                "translation=(${widget.translationX},${widget.translationY})"
        )
        widget.syncScreenRecordLayoutRect()
    }
}
