/*
 * Drives the resize handle of a SizeEditableWidget. A press records the raw touch point and the
 * widget's content size (its size less the handle padding) in the Ref holders; moves then resize the
 * content by the finger's travel, the height following the width when the ratio is locked, never
 * below the widget's minimum. Each change is pushed to the screen-record layout.
 */
package unnamed

import android.view.MotionEvent
import android.view.View
import com.yy.yycampro.home.main.resourcelibrary.workspace.SizeEditableWidget
import kotlin.jvm.internal.Ref

class ResizeTouchListener(
    private val widget: SizeEditableWidget,
    private val startX: Ref.FloatRef,
    private val startY: Ref.FloatRef,
    private val startWidth: Ref.IntRef,
    private val startHeight: Ref.IntRef,
    private val firstTouch: Ref.BooleanRef
) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val padding = SizeEditableWidget.handleSize
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX.element = event.rawX
                startY.element = event.rawY
                startWidth.element = widget.width - padding
                startHeight.element = widget.height - padding
                firstTouch.element = false
                widget.parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (firstTouch.element) return true
                val w = maxOf((startWidth.element + event.rawX - startX.element).toInt(), widget.minWidth)
                var h = maxOf((startHeight.element + event.rawY - startY.element).toInt(), widget.minHeight)
                if (widget.ratioLocked && widget.aspectRatio > 0f) {
                    h = maxOf((w / widget.aspectRatio).toInt(), widget.minHeight)
                }
                val params = widget.layoutParams
                params.width = w + padding
                params.height = h + padding
                widget.layoutParams = params
                widget.syncScreenRecordLayoutRect()
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                firstTouch.element = true
                widget.parent?.requestDisallowInterceptTouchEvent(false)
                return true
            }
        }
        return false
    }
}
