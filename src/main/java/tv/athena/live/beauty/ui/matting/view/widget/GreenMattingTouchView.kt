/*
 * Lets the user drag a handle point around the view and reports where it is through callbacks. A
 * press counts only if it lands in a square reaching 50dp on each side of the current point. Once
 * the finger moves more than 1dp, the point follows it, kept inside the view, and each move
 * reports the point and a drag start. On release the square is recentred on the point and the
 * final point is sent with isCancel true. Any other release goes to the complete listener instead.
 */
package tv.athena.live.beauty.ui.matting.view.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import unnamed.DimensionUtils
import kotlin.math.abs

/**
 * @suppress
 *
 * 拖动取色view
 *
 */
internal class GreenMattingTouchView(context: Context, attrs: AttributeSet? = null) : View(context, attrs, 0) {

    // 监听位置变化
    private var positionCallback: ((x: Int, y: Int, isCancel: Boolean) -> Unit)? = null

    // 监听拖动的操作
    private var dragChangedListener: ((b: Boolean) -> Unit)? = null

    // 监听拖动完成，参数为是否有拖曳操作
    private var completeListener: ((b: Boolean) -> Unit)? = null

    // 是否按在矩形区域内
    private var needDrawLayer = false

    // 基准点坐标
    private var positionX = DimensionUtils.dpIntToPx(303)
    private var positionY = DimensionUtils.dpIntToPx(341)

    // 判断点击位置的矩形宽度
    private val hitSize = DimensionUtils.dpIntToPx(50)

    // 是否移动过
    private var isDraw = false

    // 是否拖动过
    private var dragOnce = false

    // 按下时刻的初始坐标
    private var rx = 0
    private var ry = 0
    private var lx = 0
    private var ly = 0

    // 判断点击位置的矩形区域
    private val handDrawRect = Rect(positionX - hitSize, positionY - hitSize, positionX + hitSize, positionY + hitSize)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        dragOnce = false
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                isDraw = false
                rx = event.x.toInt()
                ry = event.y.toInt()
                lx = positionX
                ly = positionY
                // With the point at (303dp, 341dp), the square spans 253–353dp across and
                // 291–391dp down. It stays in place for the whole drag.
                needDrawLayer = handDrawRect.contains(event.x.toInt(), event.y.toInt())
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val xx = event.x.toInt() - rx
                val yy = event.y.toInt() - ry
                if (!isDraw) {
                    // Once past the 1dp threshold, isDraw stays true until the next press.
                    isDraw = abs(xx) > DimensionUtils.dpIntToPx(1) || abs(yy) > DimensionUtils.dpIntToPx(1)
                }
                // dragOnce is set by any drag, even one that started outside the square. It is
                // cleared only on attach.
                if (isDraw) dragOnce = true
                if (needDrawLayer && isDraw) {
                    // The point moves by the finger's offset from the press. Starting from lx
                    // 100px, an offset of -150px gives -50, which is clamped to 0.
                    positionX = (lx + xx).coerceAtLeast(0).coerceAtMost(width)
                    positionY = (ly + yy).coerceAtLeast(0).coerceAtMost(height)
                    positionCallback?.invoke(positionX, positionY, false)
                    dragChangedListener?.invoke(true) ?: return true
                }
            }
            MotionEvent.ACTION_UP -> {
                // 要处理三种情况，按压、拖动、松手
                if (isDraw && needDrawLayer) {
                    handDrawRect.set(positionX - hitSize, positionY - hitSize, positionX + hitSize, positionY + hitSize)
                    dragChangedListener?.invoke(false)
                    positionCallback?.invoke(positionX, positionY, true)
                    return true
                } else {
                    // Taps, and drags that started outside the square, end here and report whether
                    // any drag has happened since attach.
                    completeListener?.invoke(dragOnce)
                }
            }
        }

        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true
    }

    /**
     * 设置完成回调
     */
    fun setOnCompleteListener(listener: (b: Boolean) -> Unit) {
        this.completeListener = listener
    }

    /**
     * 设置拖动状态改变回调
     */
    fun setOnDragChangedListener(listener: (b: Boolean) -> Unit) {
        this.dragChangedListener = listener
    }

    /**
     * 设置位置改变回调
     */
    fun setOnPositionChangeCallback(callback: ((x: Int, y: Int, isCancel: Boolean) -> Unit)?) {
        this.positionCallback = callback
    }
}
