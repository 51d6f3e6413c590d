/*
 * A View that slides between a center page and up to two neighbor pages on one axis (left/right or
 * top/bottom) by scrolling its own content. Touch events go from onTouchEvent into the
 * SwipeDetector's gesture detector, which calls back into the SwipeGestureListener methods here.
 * onDown arms a new drag, onScroll picks the target page through swipeViewDelegate and pushes the
 * SwipeScroller toward the finger, and onFling or cancelDrag hands a page index to scrollToScreen,
 * which animates there with smoothScroll. computeScroll advances the scroller each frame, applies
 * it through updateScrollPosition, and reports onFlingEnd when a fling settles. Positions are kept
 * as per-axis indices 0..2, with 1 meaning CENTER.
 */
package com.yy.yycampro.home.main.ui.touch

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import androidx.core.view.ViewCompat
import com.yy.yycampro.baselib.api.home.ITouchService
import tv.athena.klog.api.KLog
import unnamed.AxisCenter
import unnamed.DefaultInterpolator
import unnamed.LogUtil
import unnamed.SwipeScroller
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sin

class SwipeContentView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr), SwipeGestureListener {

    /**
     * 用于手势处理
     */
    val swipeDetector: SwipeDetector

    /**
     * 用于动画
     */
    private val scroller: SwipeScroller

    /**
     * Raw Y of the previous onScroll event; 0 means there is no previous sample, so the first
     * onScroll of a drag only records it and moves nothing. cancelDrag resets it.
     */
    private var lastTouchY: Float = 0f

    /**
     * Supplies the view for each direction, may substitute the target direction, and receives
     * progress and fling start/end callbacks; when null, onScroll never finds a target view, so
     * the drag cannot scroll.
     */
    var swipeViewDelegate: SwipeViewDelegate? = null

    /**
     * Receives the forwarded tap, double-tap and long-press callbacks; when null those callbacks
     * return false.
     */
    var simpleGestureListener: GestureDetector.SimpleOnGestureListener? = null

    /**
     * Content size inside padding; smoothScroll uses it to turn a scroll distance into a fraction
     * of a page.
     */
    private val paddedHeight: Int
        get() = this.measuredHeight - this.paddingTop - this.paddingBottom

    private val paddedWidth: Int
        get() = this.measuredWidth - this.paddingLeft - this.paddingRight

    /**
     * Set by onScroll when the current drag has a reachable target page; onFling only moves pages
     * while it is true.
     */
    var mScrollable: Boolean = false

    /**
     * 是否正在拖拽
     */
    var mIsDraging: Boolean = false

    /**
     * 是否正在快速滑动
     */
    private var mIsFlinging: Boolean = false

    /**
     * 是否开始滑动
     */
    private var mScrollStarting: Boolean = false

    /**
     * Index of the page the current drag started on, captured by the first onScroll; onFling
     * targets this index plus or minus one.
     */
    private var mCurrentIndex = 0

    /**
     * Page the drag or fling starts from; computeScroll replaces it with toDirection once a fling
     * settles.
     */
    var fromDirection: Direction? = null

    var toDirection: Direction? = null

    var toView: View? = null

    /**
     * Bounds for the scroller's final position during a drag, set at drag start. Example: vertical
     * with only TOP enabled gives [-measuredHeight, 0].
     */
    private var minScroll: Int = 0
    private var maxScroll: Int = 0

    /**
     * Bit set checked against Direction.enableBitMask by isDirectionEnabled.
     */
    private var enabledDirections: Int = Direction.values().fold(0) { mask, direction -> mask or direction.enableBitMask }

    /**
     * 滑动起始点（页面切换开始时的页面，不是滑动起始位置）
     */
    var originalFrom = Direction.CENTER

    /**
     * 执行滑动的时候是否需要动画
     */
    var needAnimation = true

    /**
     * 滑动计算-估算的耗时（单位个数）
     */
    private var scrollCostCount = 0

    /**
     * 进阶频道
     */
    private var advancedChannel = false

    /**
     * 收集上次页面的index
     */
    private var horizontalIndex = 1
    /**
     * Last page index on the vertical axis (1 = CENTER), written by updateScrollPosition; the next
     * drag and cancelDrag start from it.
     */
    private var verticalIndex = 1

    init {
        // The detector gets this view as its listener, so gestures come back to the overrides
        // below.
        swipeDetector = SwipeDetector(context, this)

        // The scroller starts finished at the origin, so computeScroll does no animation work
        // until startScroll is called.
        scroller = SwipeScroller().apply {
            isFinished = true
            startX = 0
            startY = 0
            finalX = 0
            finalY = 0
            currX = 0
            currY = 0
            startTime = 0L
            duration = 0
            durationReciprocal = 0.0f
            deltaX = 0.0f
            deltaY = 0.0f
            interpolator = scrollInterpolator
        }
    }

    /**
     * 执行滑动
     */
    fun updateScrollPosition() {
        KLog.d(TAG, "[执行滑动]")
        // Work happens only when the scroller position differs from the current scroll offset.
        val oldX = scrollX
        val oldY = scrollY
        val x = scroller.currX
        val y = scroller.currY

        if (oldX != x || oldY != y) {
            scrollTo(x, y)

            // offset is the scroll position at which the target page is fully shown.
            val offset = getScrollDistance(toView, toDirection)
            val isVerticalScroll = swipeDetector.isVerticalScroll
            val myViewHeight = if (isVerticalScroll) {
                toView?.measuredHeight ?: 0
            } else {
                toView?.measuredWidth ?: 0
            }
            val target = if (isVerticalScroll) y else x
            // Integer division happens first: a 1080 px page gives 1080 / 3 * 2 = 720.
            val threshold = myViewHeight / 3 * 2

            // With offset 1080 and threshold 720, positions 361..1799 count as the target page's
            // index; anything else keeps fromDirection's index, defaulting to 1.
            val currentIndex = if (target in (offset - threshold + 1) until (offset + threshold)) {
                toDirection?.index ?: fromDirection?.index ?: 1
            } else {
                fromDirection?.index ?: 1
            }

            swipeViewDelegate?.run {
                // Progress is the distance scrolled as a fraction of the page: 540 of 1080 gives
                // 0.5. It is 0 when the page size is unknown.
                val scrollProgress = Math.abs(if (myViewHeight != 0) target.toFloat() / myViewHeight else 0f)
                onScrollProgress(fromDirection, toDirection, x.toFloat(), scrollProgress)
            }

            // Stores the index for the active axis only, so the other axis keeps its last page.
            if (isVerticalScroll) {
                this.verticalIndex = currentIndex
            } else {
                this.horizontalIndex = currentIndex
            }
        }
    }

    private fun flingTo(toDirection: Direction, velocityX: Int, isVerticalScroll: Boolean) {
        if (originalFrom == null) {
            KLog.i(TAG, "originalFrom is null,something go wrong")
            originalFrom = Direction.CENTER
        }

        // Indices only run 0..2, so this rejects jumps between the two outer pages, such as LEFT
        // to RIGHT.
        if (abs(toDirection.index - originalFrom.index) >= 2) {
            KLog.i(TAG, "can't fling cross two page")
            return
        } else {
            KLog.d(TAG, "[准备滑动] originalFrom： $originalFrom toDirection：$toDirection needAnimation：true")
        }

        needAnimation = true
        this.toDirection = toDirection
        this.mIsFlinging = true
        // If the delegate returns no view, the previous toView stays as the target.
        val viewToShow = swipeViewDelegate?.viewFor(toDirection)
        swipeViewDelegate?.onFlingStart(originalFrom, toDirection)
        if (viewToShow != null) {
            toView = viewToShow
        }
        val offset = getScrollDistance(toView, toDirection)
        // The axis not being flung keeps its current offset; only the other one animates to the
        // page offset.
        if (isVerticalScroll) {
            val currentX = scrollX
            smoothScroll(currentX, offset, velocityX)
        } else {
            val currentY = scrollY
            smoothScroll(offset, currentY, velocityX)
        }
    }

    /**
     * 滑动到屏幕
     *
     * @param targetScreen 目标页面的index
     * @param velocity 需要滑动的速率
     */
    fun scrollToScreen(targetScreen: Int, velocity: Int) {
        // An index outside 0..2 maps to null and nothing happens. Example: a fling past LEFT asks
        // for -1.
        val isVerticalScroll = swipeDetector.isVerticalScroll
        KLog.i(TAG, "[滑动到屏幕] targetScreen=$targetScreen,velocity=$velocity isVertical = $isVerticalScroll")
        var targetDirection = if (isVerticalScroll) {
            Direction.fromVerticalIndex(targetScreen)
        } else {
            Direction.fromHorizontalIndex(targetScreen)
        }
        if (targetDirection != null) {
            // The delegate may replace the direction; if it returns null, the original direction
            // is kept.
            targetDirection = swipeViewDelegate?.adjustDirection(targetDirection) ?: targetDirection
            flingTo(targetDirection, velocity, isVerticalScroll)
        }
    }

    /**
     * The framework calls this during drawing; each call advances the scroller one frame until it
     * finishes.
     */
    override fun computeScroll() {
        // Counts computeScroll calls since the last finished animation. Only the 24th call, when
        // not dragging and a delegate exists, sets advancedChannel.
        scrollCostCount++
        val isAdvancedChannel = (scrollCostCount == 24)
        if (isAdvancedChannel && swipeViewDelegate != null && !mIsDraging) {
            advancedChannel = true
        }
        KLog.d(TAG, "[触发计算滑动] scrollCostTime = %d, isAdvancedChannel = %s, isDraging = %s", scrollCostCount, isAdvancedChannel, mIsDraging)
        if (!scroller.isFinished) {
            // 按插值器计算当前的滑动位置
            val timePassed = (AnimationUtils.currentAnimationTimeMillis() - scroller.startTime).toInt()
            if (timePassed < scroller.duration) {
                val interpolation = scroller.interpolator.getInterpolation(timePassed * scroller.durationReciprocal)
                scroller.currX = scroller.startX + (scroller.deltaX * interpolation).toInt()
                scroller.currY = scroller.startY + (interpolation * scroller.deltaY).toInt()
            } else {
                scroller.currX = scroller.finalX
                scroller.currY = scroller.finalY
                scroller.isFinished = true
            }
            updateScrollPosition()
            // Requests the next frame and skips completion handling until the scroller finishes.
            ViewCompat.postInvalidateOnAnimation(this)
            return
        }

        if (!advancedChannel && swipeViewDelegate != null && !mIsDraging) {
            advancedChannel = true
        }
        advancedChannel = false
        // Once the scroller is idle, the per-animation counter restarts from 0.
        scrollCostCount = 0

        // Completion is reported only for a fling that no drag interrupted; the settled page
        // becomes the new starting page.
        if (mIsFlinging && !mIsDraging) {
            mIsFlinging = false
            updateScrollPosition()
            this.fromDirection = toDirection
            swipeDetector.isDragStarted = true
            KLog.i(TAG, "[滑动完成] originalFrom: $originalFrom to: $toDirection mNeedAnimation: $needAnimation")
            swipeViewDelegate?.onFlingEnd(originalFrom, toDirection)
        }
    }

    /**
     * Returns the signed scroll offset that shows the page. TOP and LEFT are negative, RIGHT and
     * BOTTOM positive, and CENTER or a missing view gives 0. An unmeasured page falls back to this
     * view's own size.
     */
    private fun getScrollDistance(viewToShow: View?, direction: Direction?): Int {
        if (viewToShow != null && direction != null) {
            return when (direction) {
                Direction.TOP -> -(if (viewToShow.measuredHeight == 0) this.measuredHeight else viewToShow.measuredHeight)
                Direction.LEFT -> -(if (viewToShow.measuredWidth == 0) this.measuredWidth else viewToShow.measuredWidth)
                Direction.RIGHT -> if (viewToShow.measuredWidth == 0) this.measuredWidth else viewToShow.measuredWidth
                Direction.BOTTOM -> if (viewToShow.measuredHeight == 0) this.measuredHeight else viewToShow.measuredHeight
                Direction.CENTER -> 0
            }
        }
        return 0
    }

    private fun isDirectionEnabled(direction: Direction?): Boolean {
        // Every bit of the mask must be set. CENTER's mask is 0, so any non-null CENTER passes.
        return direction != null && enabledDirections and direction.enableBitMask == direction.enableBitMask
    }

    /**
     * Runs on ACTION_UP and ACTION_CANCEL and when onFling rejects a fling.
     */
    fun cancelDrag() {
        lastTouchY = 0f
        mIsDraging = false
        // With no fling running, this snaps to the page index last recorded by
        // updateScrollPosition, at velocity 0. Setting mIsFlinging afterwards stops repeated
        // cancels from restarting the snap and lets computeScroll report completion.
        if (!mIsFlinging) {
            KLog.d(TAG, "[用户取消拖拽] from = $fromDirection")
            scrollToScreen(if (swipeDetector.isVerticalScroll) verticalIndex else horizontalIndex, 0)
            mIsFlinging = true
        }
    }

    /**
     * 使用scroller执行动画，时长由滑动距离和速率决定，最长不超过MAX_SCROLL_DURATION
     */
    fun smoothScroll(x: Int, y: Int, velocity: Int) {
        KLog.d(TAG, "[滑动To] x： $x y：$y velocity： $velocity")
        val startX = scrollX
        val startY = scrollY
        val dx = x - startX
        val dy = y - startY

        val duration: Int
        // The axis comes from dx: any horizontal movement uses width, otherwise height.
        val halfScreenSize = if (dx != 0) this.paddedWidth / 2 else this.paddedHeight / 2
        // The moved distance is taken as a fraction of a page, capped at 1, then shaped by the
        // sine curve.
        val distanceInfluenceForSnapDuration = distanceInfluenceForSnapDuration(min(1.0f, 1.0f * (if (dx != 0) abs(dx) else abs(dy)) / if (dx != 0) this.paddedWidth else this.paddedHeight))
        // Effective distance is half a page plus half a page times the sine term, so it stays
        // close to half a page.
        val distanceInfluence = halfScreenSize.toFloat() + halfScreenSize * distanceInfluenceForSnapDuration

        val velocity = abs(velocity)
        if (velocity > 0) {
            // Example: a 1080 px page moved halfway gives a sine term of 0 and a distance of 540.
            // At velocity 5400, that is 4 * 100 = 400 ms, then capped to 350.
            duration = 4 * Math.round(1000 * abs(distanceInfluence / velocity))
        } else {
            val pageDelta = abs(if (dx != 0) dx else dy).toFloat() / if (dx != 0) this.paddedWidth else this.paddedHeight
            // Without velocity, the duration is 100 ms plus 100 ms per page moved. Example: 540 of
            // 1080 px gives 150 ms.
            duration = ((pageDelta + 1.0f) * 100.0f).toInt()
        }

        val cappedDuration = min(duration, MAX_SCROLL_DURATION)
        scroller.startScroll(startX, startY, dx, dy, cappedDuration)
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /**
     * 距离对滑动时长的影响，取值范围[-sin(0.075π), sin(0.075π)]
     */
    private fun distanceInfluenceForSnapDuration(f: Float): Float {
        // For f in [0, 1], the argument runs from -0.5 to 0.5 times the constant. Moves shorter
        // than half a page shrink the duration and longer moves stretch it.
        return sin((f - 0.5f) * 0.47123894f)
    }

    /**
     * Tap-type callbacks are forwarded to simpleGestureListener unchanged.
     */
    override fun onDoubleTap(event: MotionEvent): Boolean {
        KLog.i(TAG, "onDoubleTap")
        return simpleGestureListener?.onDoubleTap(event) ?: false
    }

    override fun onDoubleTapEvent(event: MotionEvent): Boolean {
        KLog.d(TAG, "onDoubleTapEvent")
        return simpleGestureListener?.onDoubleTapEvent(event) ?: false
    }

    override fun onDown(event: MotionEvent): Boolean {
        KLog.d(TAG, "onDown")
        // Arms onScroll to set up fresh drag state on its next call. Returning true keeps the
        // detector delivering the rest of the gesture.
        mScrollStarting = true
        return true
    }

    override fun onFling(startEvent: MotionEvent?, moveEvent: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        if (startEvent == null) {
            KLog.e(TAG, "error state motionEvent is null")
            return false
        }

        // 进入fling后不再处于拖拽状态
        mIsDraging = false
        if (mScrollable) {
            val isVerticalScroll = swipeDetector.isVerticalScroll
            val velocity = if (isVerticalScroll) velocityY else velocityX
            // The start and end positions are compared along the scroll axis to tell whether the
            // finger ended in the same direction as the velocity.
            val startScrollDownPos = (if (isVerticalScroll) startEvent.rawY else startEvent.x).toInt()
            val newPos = (if (swipeDetector.isVerticalScroll) moveEvent.rawY else moveEvent.x).toInt()

            KLog.i(TAG, "[快速滑动][onFling] startScrollDownPos:%d, newPos:%d, velocityX:%f, velocityY:%f", startScrollDownPos, newPos, velocityX, velocityY)
            // 未开启竖向滑动且横向速度小于纵向速度时，不做fling处理
            if (AxisCenter.getService(ITouchService::class.java)?.isEnableSwipeVertical() != true && kotlin.math.abs(velocityX) < kotlin.math.abs(velocityY)) {
                cancelDrag()
                return false
            }
            return when {
                // Positive velocity with the finger moving forward goes to the previous index.
                // Example: a rightward fling on CENTER (1) targets LEFT (0). Negative velocity
                // goes to the next index; a mismatch stays on the current page.
                velocity > 0 && startScrollDownPos <= newPos -> {
                    scrollToScreen(mCurrentIndex - 1, velocity.toInt())
                    true
                }

                velocity < 0 && startScrollDownPos >= newPos -> {
                    scrollToScreen(mCurrentIndex + 1, velocity.toInt())
                    true
                }

                else -> {
                    scrollToScreen(mCurrentIndex, velocity.toInt())
                    true
                }
            }
        }
        return false
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        KLog.d(TAG, "onKeyLongPress")
        return super.onKeyLongPress(keyCode, event)
    }

    override fun onLongPress(event: MotionEvent) {
        KLog.i(TAG, "onLongPress")
        simpleGestureListener?.onLongPress(event)
    }


    /**
     * 根据拖拽的距离驱动scroller滑动，滑动范围限制在minScroll和maxScroll之间
     */
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        // Only the first onScroll after onDown captures the starting page and computes the scroll
        // bounds.
        if (mScrollStarting) {
            mScrollStarting = false
            val isVerticalScroll = swipeDetector.isVerticalScroll
            val direction: Direction?
            mCurrentIndex = if (isVerticalScroll) this.verticalIndex else this.horizontalIndex
            direction = if (isVerticalScroll) {
                Direction.fromVerticalIndex(mCurrentIndex)
            } else {
                Direction.fromHorizontalIndex(this.horizontalIndex)
            }
            fromDirection = direction
            // Bounds start at [0, 0] and widen by the full view size toward each enabled side.
            minScroll = 0
            maxScroll = minScroll
            if (swipeDetector.isVerticalScroll) {
                minScroll = if (isDirectionEnabled(Direction.TOP)) -this.measuredHeight else minScroll
                maxScroll = if (isDirectionEnabled(Direction.BOTTOM)) this.measuredHeight else maxScroll
            } else {
                minScroll = if (isDirectionEnabled(Direction.LEFT)) -this.measuredWidth else minScroll
                maxScroll = if (isDirectionEnabled(Direction.RIGHT)) this.measuredWidth else maxScroll
            }
        }
        if (e1 != null) {
            var canScroll: Boolean
            val isVerticalScroll = swipeDetector.isVerticalScroll
            val startScrollPos = (if (isVerticalScroll) e1.rawY else e1.x).toInt()
            val newPos = (if (isVerticalScroll) e2.rawY else e2.x).toInt()
            // Finger movement toward larger coordinates targets the previous index, and movement
            // toward smaller coordinates targets the next index.
            val index = if (newPos > startScrollPos) mCurrentIndex - 1 else mCurrentIndex + 1
            val canScrollToPrepare = if (isVerticalScroll) Direction.fromVerticalIndex(index) else Direction.fromHorizontalIndex(index)
            // A neighbor is allowed if its side is enabled, or if the page switch did not begin
            // from CENTER.
            if (isDirectionEnabled(canScrollToPrepare) || originalFrom != Direction.CENTER) {
                if (canScrollToPrepare != null) {
                    // A new target asks the delegate for its view; the same target reuses toView
                    // and is scrollable only if that view exists.
                    if (canScrollToPrepare != toDirection) {
                        var vp = swipeViewDelegate?.viewFor(canScrollToPrepare)
                        if (vp == null) {
                            canScroll = false
                            KLog.i(TAG, "tryScroll, canScroll false 1")
                        } else {
                            canScroll = true
                            toView = vp
                            toDirection = canScrollToPrepare
                            KLog.i(TAG, "tryScroll, canScroll = true")
                        }
                    } else {
                        canScroll = toView != null
                        KLog.i(TAG, "tryScroll, toView:$toView")
                    }
                } else {
                    canScroll = false
                    KLog.i(TAG, "tryScroll, canScroll false 2")
                }
            } else {
                canScroll = false
            }

            this.mScrollable = canScroll
        }

        // An active drag cancels fling state, so computeScroll will not report a fling end for it.
        if (this.mScrollable) {
            mIsFlinging = false
            if (lastTouchY != 0f) {
                val deltaY = e2.rawY - lastTouchY
                var dx = distanceX.toInt()
                // Vertical movement comes from the raw Y change and is negated so content follows
                // the finger. Horizontal movement uses the detector's distanceX.
                var dy = (-deltaY).toInt()
                KLog.d(TAG, "[滑动By] dx： $dx dy：$dy")
                val isVerticalScroll = swipeDetector.isVerticalScroll
                if (isVerticalScroll) {
                    // Clamps dy so the scroller's final Y stays within [minScroll, maxScroll].
                    // Example: finalY -1000, dy -200 and minScroll -1080 give dy = -80.
                    val finalY = scroller.finalY + dy
                    dy = if (minScroll <= finalY) {
                        if (finalY <= maxScroll) dy else maxScroll - scroller.finalY
                    } else minScroll - scroller.finalY
                } else {
                    val finalX = scroller.finalX + dx
                    dx = if (minScroll <= finalX) {
                        if (finalX <= maxScroll) dx else maxScroll - scroller.finalX
                    } else minScroll - scroller.finalX
                }
                if (dx != 0 || dy != 0) {
                    // 从上次滑动的终点继续滑动
                    scroller.startScroll(scroller.finalX, scroller.finalY, dx, dy, MAX_SCROLL_DURATION)
                    ViewCompat.postInvalidateOnAnimation(this)
                }
            }
            lastTouchY = e2.rawY
        }

        KLog.d(TAG, " onScroll x = $distanceX distanceY = $distanceY")

        val enableSwipeVertical = AxisCenter.getService(ITouchService::class.java)?.isEnableSwipeVertical() ?: false
        // Without vertical swiping, the target check above decides. With it enabled, the drag
        // counts only while horizontal distance dominates.
        mScrollable = mScrollable && !enableSwipeVertical || enableSwipeVertical && abs(distanceX) > abs(distanceY)
        return mScrollable
    }

    override fun onShowPress(event: MotionEvent) {
        KLog.d(TAG, "onShowPress")
    }

    override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
        KLog.i(TAG, "onSingleTapConfirmed")
        return simpleGestureListener?.onSingleTapConfirmed(event) ?: false
    }

    /**
     * Returns false, so a single tap up is not consumed here.
     */
    override fun onSingleTapUp(event: MotionEvent): Boolean {
        KLog.d(TAG, "onSingleTapUp")
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        LogUtil.logInt(event.action, "onTouchEvent: ", TAG)

        // Every event goes to the gesture detector first; the view itself always reports the event
        // as unhandled.
        swipeDetector.gestureDetector.onTouchEvent(event)
        val action = event.action
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            swipeDetector.contentView.cancelDrag()
        }
        return false
    }

    /**
     * index is the position on its own axis (0 before center, 1 center, 2 after). LEFT/TOP and
     * RIGHT/BOTTOM share indices, so lookups must name the axis. enableBitMask gives each side its
     * own bit.
     */
    enum class Direction(val index: Int, val enableBitMask: Int) {
        CENTER(1, 0),
        LEFT(0, 1),
        TOP(0, 2),
        RIGHT(2, 4),
        BOTTOM(2, 8);

        companion object {
            /**
             * Returns null for any index other than 0, 1 or 2.
             */
            fun fromHorizontalIndex(index: Int): Direction? {
                val directions = arrayOf(LEFT, CENTER, RIGHT)
                for (direction in directions) {
                    if (direction.index == index) {
                        return direction
                    }
                }
                return null
            }

            fun fromVerticalIndex(index: Int): Direction? {
                val directions = arrayOf(TOP, CENTER, BOTTOM)
                for (direction in directions) {
                    if (direction.index == index) {
                        return direction
                    }
                }
                return null
            }
        }
    }

    companion object {
        private const val TAG = "SwipeContentView"

        /**
         * 单次滑动动画的最长时长（毫秒）
         */
        private const val MAX_SCROLL_DURATION = 350

        @JvmField
        val scrollInterpolator = DefaultInterpolator()
    }
}
