/*
 * A row that slides its content child left to reveal a menu child placed just past the content's
 * right edge, with ViewDragHelper driving both the drag and the settle animation. onFinishInflate
 * finds both children by id, and onLayout positions them from currentScrollOffset. The drag
 * callback moves the menu by the same dx as the content and updates that offset and isOpen.
 * Touches go through onInterceptTouchEvent, which claims horizontal swipes from the parent, and
 * then into processTouchEvent. computeScroll advances the settle each frame, and onSwipeListener
 * reports swiping, opening and closing.
 */
package tv.athena.live.beauty.component.ui.newui.effect.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import kotlin.math.abs

/**
 * 左右滑动菜单
 */
class SwipeLinearMenuLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var contentView: View? = null
    var menuView: View? = null
    /**
     * Read from the menu's measured width on every layout. While it is 0, the drag range is empty
     * and the content cannot move.
     */
    private var menuWidth = 0

    private var downX = 0f
    private var downY = 0f

    /**
     * The content's left edge in pixels, from -menuWidth when open to 0 when closed. onLayout
     * reuses it, so a relayout keeps the current slide.
     */
    var currentScrollOffset = 0

    var onSwipeListener: SwipeListener? = null

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    // 标志：是否已打开菜单
    var isOpen = false

    interface SwipeListener {
        fun onSwiping(view: SwipeLinearMenuLayout)
        fun onMenuOpened(view: SwipeLinearMenuLayout)
        fun onMenuClosed(view: SwipeLinearMenuLayout)
    }

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f, object : ViewDragHelper.Callback() {

        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            Log.i(TAG, "tryCaptureView : $child, contentView:$contentView, pointerId:$pointerId")
            // Only the content child can be dragged; touches that start on the menu are not
            // captured.
            return child == contentView
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            Log.i(TAG, "clampViewPositionHorizontal : $child, menuWidth:$menuWidth, left:$left, dx:$dx")
            // 限制只能向左滑动菜单，向右不能超过 0
            return left.coerceIn(-menuWidth, 0)
        }

        override fun getViewHorizontalDragRange(child: View): Int = menuWidth

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            currentScrollOffset = left
            // The menu is not captured, so it is shifted by hand by the same dx to stay attached
            // to the content's right edge.
            menuView?.offsetLeftAndRight(dx)
            Log.i(TAG, "onViewPositionChanged left:$left, dx:$dx, currentScrollOffset:$currentScrollOffset, changedView:$changedView, contentView:$contentView, menuView:$menuView")

            // 只要开始滑动，立刻要求父容器不要拦截
            if (currentScrollOffset != 0) {
                parent.requestDisallowInterceptTouchEvent(true)
                onSwipeListener?.onSwiping(this@SwipeLinearMenuLayout)
            }

            // 触发回调（1）当回弹到关闭状态时回调
            if (currentScrollOffset == 0 && dx != 0) {
                isOpen = false
                onSwipeListener?.onMenuClosed(this@SwipeLinearMenuLayout)
            }
            // 触发回调（2）当打开到最大宽度时回调
            else if (currentScrollOffset == -menuWidth && dx != 0) {
                isOpen = true
                onSwipeListener?.onMenuOpened(this@SwipeLinearMenuLayout)
            }

            invalidate()
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // 速度大且向左：完全打开；速度为 0 时根据位置：过半完全打开；其余关闭
            val finalLeft = when {
                xvel < -1000 -> -menuWidth
                xvel == 0f && currentScrollOffset < -menuWidth / 2 -> -menuWidth
                else -> 0
            }
            Log.i(TAG, "onViewReleased releasedChild $releasedChild, finalLeft:$finalLeft")
            dragHelper.settleCapturedViewAt(finalLeft, 0)
            invalidate()
        }
    })

    override fun computeScroll() {
        // continueSettling returns true while the settle animation is still running, so the view
        // re-invalidates each frame until it reaches its target.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        menuView = findViewById(com.hapi.ui.R.id.tv_menu)
        contentView = findViewById(com.hapi.ui.R.id.rl_content)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downX
                val dy = ev.y - downY

                // 【核心拦截判定】水平滑动超过系统最小滑动距离，且水平滑动分量大于垂直滑动分量
                if (abs(dx) > touchSlop && abs(dx) > abs(dy)) {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
        }
        // The parent is told to stop intercepting only for moves past the touch slop that are more
        // horizontal than vertical. Whether this layout actually takes the gesture is left to
        // ViewDragHelper.
        return dragHelper.shouldInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        super.onTouchEvent(event)
        return true
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        menuWidth = menuView?.measuredWidth ?: 0
        // The content fills the layout's width, shifted by currentScrollOffset. The menu is laid
        // out just after the content's right edge, at its measured width.
        contentView?.layout(currentScrollOffset, 0, currentScrollOffset + width, height)
        val menuLeft: Int = contentView?.right ?: 0
        menuView?.layout(menuLeft, 0, menuLeft + menuWidth, height)
        Log.i(TAG, "onLayout menuWidth $menuWidth")

    }

    /**
     * 重置为关闭状态
     */
    fun smoothClose() {
        contentView?.let {
            // Starts a settle toward 0 that computeScroll animates. When the content arrives,
            // onViewPositionChanged fires onMenuClosed. This does nothing when there is no content
            // view.
            dragHelper.smoothSlideViewTo(it, 0, 0)
        }
        invalidate()
    }

    companion object {
        private const val TAG = "SwipeLinearMenuLayout"
    }
}
