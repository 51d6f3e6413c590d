/*
 * Resizes a WidgetView while its handle is dragged. ACTION_DOWN stores the raw touch point and the
 * container size in the shared Ref holders. ACTION_MOVE derives a new size from the drag distance
 * and writes it into the widget's layout params. ACTION_UP calls onStart and lets the parent
 * intercept touches again. Every MOVE measures from the point where the gesture began.
 */
package unnamed

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.WidgetView
import kotlin.jvm.internal.Ref
import kotlin.math.max

class TouchResizeListener(
	val widget: WidgetView,
	val startRawX: Ref.FloatRef,
	val startRawY: Ref.FloatRef,
	val startWidth: Ref.IntRef,
	val startHeight: Ref.IntRef
) : View.OnTouchListener {

	override fun onTouch(view: View, event: MotionEvent): Boolean {
		val parent = widget.parent as? ViewGroup ?: return false
		return when (event.action) {
			MotionEvent.ACTION_DOWN -> {
				// 拖动期间不让父布局拦截触摸事件
				parent.requestDisallowInterceptTouchEvent(true)
				startRawX.element = event.rawX
				startRawY.element = event.rawY
				startWidth.element = widget.container.width
				startHeight.element = widget.container.height
				true
			}

			MotionEvent.ACTION_MOVE -> {
				val dx = event.rawX - startRawX.element
				val dy = event.rawY - startRawY.element
				var newW: Int
				var newH: Int
				if (widget.ratioLocked) {
					val w = startWidth.element.toFloat()
					val h = startHeight.element.toFloat()
					// 对角线长度投影法计算（保持比例）
					val dist = w * (w + dx) + h * (h + dy)
					val denom = w * w + h * h
					val scale = if (denom == 0f) 1f else {
						dist / denom
					}
					newW = (w * scale).toInt()
					newH = (h * scale).toInt()
				} else {
					newW = max(startWidth.element + dx.toInt(), widget.minWidth)
					newH = max(startHeight.element + dy.toInt(), widget.minHeight)
				}

				// Sizes below the minimum or above 16000 are skipped and keep the previous layout;
				// ICON_SIZE is added on top.
				if (newW >= widget.minWidth && newH >= widget.minHeight && newW <= 16000 && newH <= 16000) {
					val params = widget.layoutParams
					params.width = (newW + WidgetView.ICON_SIZE).toInt()
					params.height = (newH + WidgetView.ICON_SIZE).toInt()
					widget.layoutParams = params
					widget.onSizePositionChanging()
				}
				true
			}

			MotionEvent.ACTION_UP -> {
				widget.onStart()
				parent.requestDisallowInterceptTouchEvent(false)
				true
			}

			else -> true
		}
	}
}
