/*
 * Drives a SizeEditableWidget from raw touch events. All gesture state lives in the Ref holders
 * passed in, so it persists between events. A tap toggles the widget's dragging (selected) mode.
 * Only while dragging do one-finger moves translate it and two-finger pinches resize it around its
 * center, and each change is followed by syncScreenRecordLayoutRect.
 */
package unnamed

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.yy.yycampro.home.main.resourcelibrary.workspace.SizeEditableWidget

import kotlin.jvm.internal.Ref
import kotlin.math.abs

/**
 * Drag / pinch-zoom touch listener: one-finger drag, two-finger resize with optional aspect ratio locking.
 */
class ZoomTouchListener(
    val widget: SizeEditableWidget,
    val startX: Ref.FloatRef,
    val startY: Ref.FloatRef,
    val startTranslationX: Ref.FloatRef,
    val startTranslationY: Ref.FloatRef,
    val moved: Ref.BooleanRef,
    val scaling: Ref.BooleanRef,
    val longPressed: Ref.BooleanRef,
    val startDistance: Ref.FloatRef,
    val startWidth: Ref.IntRef,
    val startHeight: Ref.IntRef
) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val m = SizeEditableWidget.handleSize
        val widthVal = widget
        // A widget without a ViewGroup parent doesn't consume the touch.
        val parent = widthVal.parent as? ViewGroup ?: return false

        // Masking strips the pointer index bits, so a second finger's events match POINTER_DOWN
        // and POINTER_UP.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates are used, so moving the widget does not shift the
                // reference point mid-drag.
                startX.element = event.rawX
                startY.element = event.rawY
                startTranslationX.element = widthVal.translationX
                startTranslationY.element = widthVal.translationY
                moved.element = false
                scaling.element = false
                longPressed.element = false

                // While selected, the parent is told not to intercept, so a scrolling container
                // can't steal the drag; ACTION_UP releases this.
                if (widthVal.dragging) {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
                return true
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                // Two-finger scaling
                if (widthVal.dragging && event.pointerCount == 2) {
                    scaling.element = true
                    moved.element = false
                    // Start sizes exclude the border m, which widgetSize adds back. The scale
                    // therefore applies to the content size only.
                    startDistance.element = ZoomScripts.getPinchDistance(event)
                    val w = widthVal.width - m
                    val h = widthVal.height - m
                    startWidth.element = w
                    startHeight.element = h
                    // -1 means no content size has been recorded yet, so the original size and
                    // translation are stored only on the first pinch.
                    if (widthVal.originalWidth == -1) {
                        widthVal.originalWidth = w
                        widthVal.originalHeight = h
                        widthVal.dragOffsetX = widthVal.translationX
                        widthVal.dragOffsetY = widthVal.translationY
                    }
                    return true
                }
            }

            MotionEvent.ACTION_POINTER_UP -> {
                if (scaling.element) {
                    widthVal.syncScreenRecordLayoutRect()
                    scaling.element = false
                    // After one of two fingers lifts, longPressed is set so the final ACTION_UP is
                    // not taken as a tap that toggles selection.
                    longPressed.element = true
                    return true
                }
            }

            MotionEvent.ACTION_UP -> {
                // Order matters: an ending pinch or a finished drag only syncs, and selection
                // toggles only when neither happened and no pinch preceded.
                when {
                    scaling.element -> {
                        widthVal.syncScreenRecordLayoutRect()
                        scaling.element = false
                    }
                    moved.element -> {
                        widthVal.syncScreenRecordLayoutRect()
                    }
                    !longPressed.element -> {
                        // Short tap toggles dragging state (click-to-select)
                        widthVal.dragging = !widthVal.dragging
                        widthVal.setSelectedState(widthVal.dragging)
                    }
                }
                parent.requestDisallowInterceptTouchEvent(false)
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                if (scaling.element && widthVal.dragging && event.pointerCount == 2) {
                    val currentDistance = ZoomScripts.getPinchDistance(event)
                    if (startDistance.element > 0f) {
                        // For example, a start distance of 200 and a current one of 300 give 1.5,
                        // so a start width of 400 becomes 600.
                        val scale = currentDistance / startDistance.element
                        val currentW = widthVal.width - m
                        val currentH = widthVal.height - m
                        val w = (startWidth.element * scale).toInt()
                        var h = (startHeight.element * scale).toInt()
                        if (widthVal.ratioLocked) {
                            // A locked ratio derives height from width and ignores the pinched
                            // height; for example, w 600 with aspectRatio 1.5 gives h 400.
                            h = (w / widthVal.aspectRatio).toInt()
                        }
                        val dw = w - currentW
                        val dh = h - currentH
                        // A size outside min to 16000 on either axis skips this event entirely, so
                        // the widget keeps its last valid size.
                        if (w in widthVal.minWidth..16000 && h in widthVal.minHeight..16000) {
                            // Shifting by half the size change keeps the center fixed: growing 100
                            // wider moves translationX left by 50.
                            widthVal.translationX -= dw / 2f
                            widthVal.translationY -= dh / 2f
                            val params = widthVal.layoutParams
                            params.width = widgetSize(w, widthVal.minWidth)
                            params.height = widgetSize(h, widthVal.minHeight)
                            widthVal.layoutParams = params
                            widthVal.syncScreenRecordLayoutRect()
                        }
                    }
                    return true
                }

                if (!scaling.element) {
                    val dx = event.rawX - startX.element
                    val dy = event.rawY - startY.element
                    // Movement must exceed 5 px on either axis before the gesture counts as a
                    // move, so small jitter still ends as a tap.
                    if (!moved.element && (abs(dx) > 5 || abs(dy) > 5)) {
                        moved.element = true
                    }
                    if (widthVal.dragging && moved.element) {
                        // Translation is measured from the start values rather than added step by
                        // step, so rounding does not accumulate.
                        widthVal.translationX = startTranslationX.element + dx
                        widthVal.translationY = startTranslationY.element + dy
                        widthVal.syncScreenRecordLayoutRect()
                    }
                    return true
                }
            }
        }
        // All remaining cases are consumed as well, such as a move during scaling without two
        // pointers, or a second finger while not selected.
        return true
    }

    /**
     * Clamps up to the minimum, then adds the border back to give the full layout size.
     */
    private fun widgetSize(size: Int, min: Int): Int =
        maxOf(size, min) + SizeEditableWidget.handleSize
}
