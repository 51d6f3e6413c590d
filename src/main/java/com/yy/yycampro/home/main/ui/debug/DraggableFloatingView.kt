/*
 * Shows a semi-transparent panel window over the activity, holding a content view inside a padded
 * frame with white corner marks drawn on top, and moves it with finger drags. The static show
 * sizes the window from the screen height, builds the layout params, pulls the content from
 * contentProvider and adds the view to the activity's WindowManager, so the provider must be set
 * beforehand. Touches change the shared layoutParams and push them through updateViewLayout.
 * resizeWindow works from the same params and from the position captured at the last touch down.
 */
package com.yy.yycampro.home.main.ui.debug

import unnamed.ActionClickListener2
import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import tv.athena.klog.api.KLog
import unnamed.FloatingViewListener

/**
 * 可拖动的线框预览浮窗
 */
@SuppressLint("ViewConstructor")
class DraggableFloatingView(activity: FragmentActivity) : FrameLayout(activity) {

    /**
     * Both stay null until show stores them. Until then, touches are ignored and resize updates
     * are dropped.
     */
    internal var windowManager: WindowManager? = null
    private var layoutParams: WindowManager.LayoutParams? = null

    // 位置相关
    private var positionX = 0
    /**
     * Together with positionX, this is the window position captured at ACTION_DOWN. Drags add the
     * finger offset to it, and resizeWindow shifts it for anchored edges.
     */
    private var positionY = 0
    /**
     * These limits are in dp and are converted with dpToPx where they are used. minX and minY also
     * serve as the initial window offset in show.
     */
    private val minX = 200
    private val minY = 150
    private val maxWidth = 1000
    private val maxHeight = 1000
    /**
     * Padding in dp, added on each side both to the window size and to the content margins.
     */
    private val padding = 16
    private val handleSize = 40

    // 当前窗口宽高（px）
    private var viewWidth: Int = 0
    /**
     * Together with viewWidth, this is set only by show. resizeWindow adds its deltas to these
     * values.
     */
    private var viewHeight: Int = 0

    // 触摸处理状态
    private var touchStartX = 0f
    /**
     * Raw screen coordinates of the touch down, so drag offsets stay correct while the window
     * itself moves under the finger.
     */
    private var touchStartY = 0f

    /**
     * Set right after the view is added to the WindowManager.
     */
    internal var attached = false
    /**
     * Starts as ANCHOR_NONE. resizeWindow moves the window's x only for values 2 or 4, and its y
     * only for 2 or 3.
     */
    private var anchorMode = ANCHOR_NONE
    /**
     * The content view is read only when show calls rebuildContentLayout, so setting this after
     * show does not rebuild the layout.
     */
    var contentProvider: FloatingViewListener? = null
    private var contentLayout: FrameLayout? = null

    // 线框绘制相关
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        // The stroke is 10dp wide and centred on the view's edges, so about half of it falls
        // outside the window surface.
        strokeWidth = dpToPx(10).toFloat()
        strokeCap = Paint.Cap.ROUND
    }

    // 边框角线长度（dp）
    private val cornerLength = 16

    companion object {

        internal const val ANCHOR_NONE = 0

        /**
         * Uses the system display density. For example, 16 dp at density 2.2 is 35.2, truncated to
         * 35 px.
         */
        private fun dpToPx(dp: Int): Int {
            val density = Resources.getSystem().displayMetrics.density
            return (dp * density).toInt()
        }

        /**
         *
         * 显示宽高比为90:160的悬浮窗口。
         *
         * @param activity 承载悬浮窗 [WindowManager] 的 Activity。
         * @param defaultPosition 标志位，含 4 时使用默认纵向位置，否则纵向位置为 500px
         */
        @SuppressLint("NewApi")
        internal fun show(
            view: DraggableFloatingView,
            activity: FragmentActivity,
            defaultPosition: Int,
        ) {
            // If bit 4 is set, this gives -1, which the params below replace with the minY offset.
            // Otherwise the window starts 500 px from the top.
            val finalY = if ((defaultPosition and 4) != 0) {
                -1
            } else {
                500
            }
            view.windowManager = activity.windowManager

            // 计算合适的尺寸（基于屏幕尺寸）
            val displayMetrics = activity.resources.displayMetrics
            val screenHeight = displayMetrics.heightPixels

            // 默认90:160的比例
            val defaultRatio = 0.5625f // 90/160
            val defaultDisplayHeight = (screenHeight * 0.25f).toInt() // 屏幕高度的25%
            val defaultDisplayWidth = (defaultDisplayHeight * defaultRatio).toInt()
            // Example: a screen height of 2400 px gives a display area 600 px tall and 337 px wide
            // (337.5 truncated). At density 2, the 16 dp padding adds 64 px, for a 401 x 664 px
            // window.
            val finalWidth = defaultDisplayWidth + dpToPx(view.padding) * 2
            val finalHeight = defaultDisplayHeight + dpToPx(view.padding) * 2
            // Stored so that resizeWindow can grow or shrink the window from its current size.
            view.viewWidth = finalWidth
            view.viewHeight = finalHeight
            // 创建窗口布局参数
            val params = WindowManager.LayoutParams().apply {
                // An application panel sits over the activity window. Because it is not focusable,
                // key input stays with the activity, and touches outside the panel reach the
                // windows behind it.
                type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
                flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                // With START|TOP gravity, x and y are offsets from the top-left corner, which the
                // drag code adds to directly.
                gravity = Gravity.START or Gravity.TOP
                width = finalWidth
                height = finalHeight
                x = dpToPx(view.minX)
                y = if (finalY < 0) dpToPx(view.minY) else finalY
                format = PixelFormat.TRANSLUCENT
            }
            // Params and content are set before addView, so the window is added at its final size
            // with its content.
            view.layoutParams = params
            view.rebuildContentLayout()

            // 添加到窗口管理器
            view.windowManager?.addView(view, view.layoutParams)
            view.attached = true

            KLog.i("DraggableFloatingView", "Show with size: ${finalWidth}x${finalHeight} at (${view.x}, ${view.y})")
        }
    }

    init {
        setBackgroundColor(Color.parseColor("#B3000000"))

        // Alpha applies to the whole view, so the content and the corner marks are also drawn at
        // 30% opacity.
        this.alpha = 0.3f

        // Clears the ViewGroup default that lets the view's own draw pass be skipped.
        setWillNotDraw(false)
        setOnTouchListener { _, event ->
            handleTouchEvents(event)
        }

        // The click listener makes the view clickable. So when the touch listener returns false,
        // onTouchEvent still accepts ACTION_DOWN, and the later MOVE events keep arriving.
        setOnClickListener(ActionClickListener2(this, 13))
    }

    /**
     * Resize the floating window while preserving the configured anchor.
     */
    private fun resizeWindow(
        deltaWidth: Int,
        deltaHeight: Int,
        adjustLeft: Boolean,
        adjustTop: Boolean,
    ) {
        // Sizes are clamped between the min and max values converted to px. For example, at
        // density 2, a width of 500 with a delta of -300 becomes 400, so the actual delta is -100.
        val newWidth = (viewWidth + deltaWidth)
            .coerceAtLeast(dpToPx(minX))
            .coerceAtMost(dpToPx(maxWidth))
        val newHeight = (viewHeight + deltaHeight)
            .coerceAtLeast(dpToPx(minY))
            .coerceAtMost(dpToPx(maxHeight))

        // The clamped delta, not the requested one, shifts the position below, so the opposite
        // edge stays put even when a limit is hit.
        val actualDeltaWidth = newWidth - viewWidth
        val actualDeltaHeight = newHeight - viewHeight

        layoutParams?.width = newWidth
        layoutParams?.height = newHeight

        // 根据调整方向移动位置
        if (adjustLeft && (anchorMode == 2 || anchorMode == 4)) {
            // 左侧调整时，移动X坐标（负的delta，保持右侧固定）
            layoutParams?.x = positionX - actualDeltaWidth
        }
        if (adjustTop && (anchorMode == 2 || anchorMode == 3)) {
            // 顶部调整时，移动Y坐标（负的delta，保持底部固定）
            layoutParams?.y = positionY - actualDeltaHeight
        }

        // Pushes the size and any position change in a single layout update.
        windowManager?.updateViewLayout(this, layoutParams)
    }

    /**
     * 将内容视图放入带边距的容器中
     */
    private fun rebuildContentLayout() {
        // With no provider or no content, the frame is emptied and nothing is added.
        val content = contentProvider?.getContentView() ?: run {
            removeAllViews()
            return
        }
        (content.parent as? ViewGroup)?.removeView(content)
        // Detaching the content from its old parent above keeps addView from throwing, because a
        // view can have only one parent. Removing all children drops any earlier frame before the
        // new one is built.
        removeAllViews()

        contentLayout = FrameLayout(context).apply {
            this.layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        }
        // Margins equal to the window padding keep the content inside the area framed by the
        // corner marks.
        val contentParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        ).apply {
            setMargins(
                dpToPx(padding),
                dpToPx(padding),
                dpToPx(padding),
                dpToPx(padding)
            )
        }
        contentLayout?.addView(content, contentParams)
        contentLayout?.let { addView(it) }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn first, so the corner marks overlay the content.
        super.dispatchDraw(canvas)

        val width = width.toFloat()
        val height = height.toFloat()
        // Each corner gets two lines of this length, running from the corner along both edges,
        // with round caps at their ends.
        val length = dpToPx(cornerLength).toFloat()

        // 绘制四个角的角线
        // 左上角
        canvas.drawLine(0f, 0f, length, 0f, borderPaint)
        canvas.drawLine(0f, 0f, 0f, length, borderPaint)

        // 右上角
        canvas.drawLine(width, 0f, width - length, 0f, borderPaint)
        canvas.drawLine(width, 0f, width, length, borderPaint)

        // 左下角
        canvas.drawLine(0f, height, length, height, borderPaint)
        canvas.drawLine(0f, height, 0f, height - length, borderPaint)

        // 右下角
        canvas.drawLine(width, height, width - length, height, borderPaint)
        canvas.drawLine(width, height, width, height - length, borderPaint)
    }

    /**
     * 拖动悬浮窗
     */
    private fun handleTouchEvents(event: MotionEvent): Boolean {
        // Ignores touches until show has created the params.
        val params = layoutParams ?: return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = event.rawX
                touchStartY = event.rawY
                positionX = params.x
                positionY = params.y
            }

            MotionEvent.ACTION_MOVE -> {
                // Example: a touch down at raw x 100 with params.x 550, followed by a move to raw
                // x 130, puts the window at x 580.
                params.x = positionX + (event.rawX - touchStartX).toInt()
                params.y = positionY + (event.rawY - touchStartY).toInt()
                windowManager?.updateViewLayout(this, params)
            }
        }
        // Never consumes the event itself; see the click listener in init.
        return false
    }
}
