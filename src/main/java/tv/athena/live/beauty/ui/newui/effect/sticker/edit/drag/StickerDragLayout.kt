/*
 * Hosts sticker views and moves them with finger drags, using StickerDragHelper for hit testing,
 * pointer bookkeeping and drag state. Down events that miss every child are dropped in
 * dispatchTouchEvent. onInterceptTouchEvent takes over a stream once a pointer passes touch slop
 * over a child that can actually move. onTouchEvent then offsets the captured view by each move's
 * delta, clamped by the callback built in init. Both touch paths share the helper's initial and
 * last positions, velocity tracker and state, and reset them on each new down, while onLayout
 * separately pins every tagged sticker inside a screen-ratio region and writes the corrected
 * centre back to its StickerItem.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import tv.athena.live.beauty.ui.bridge.commonSingleService
import unnamed.BaseDragHelper
import unnamed.BeautyLog
import unnamed.LogUtil
import unnamed.ScreenRectPresets
import unnamed.ScreenUtils
import unnamed.StickerItem

class StickerDragLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    /**
     * Built in init with this layout as parent; it holds the captured view, pointer positions and
     * drag state that every touch method below reads and writes.
     */
    private val dragHelper: StickerDragHelper

    private val logTag = "StickerDragLayout"

    /**
     * Receives the view, its new left and top, and a flag that is true only when onLayout moved
     * the view to fit the allowed region, and false for drag and settle moves.
     */
    var onViewPosChange: ((View, Int, Int, Boolean) -> Unit)? = null

    var onCaptureView: ((View) -> Unit)? = null

    /**
     * Invoked by onTouchEvent with the captured view when ACTION_CANCEL arrives during a drag.
     */
    var onReleaseView: ((View) -> Unit)? = null

    /**
     * Insets in px, added on top of padding, that shrink the area the clamp callbacks allow; for
     * example, paddingStart 0 and disableLeft 40 keep a child's left at 40 or more. The other
     * three insets work the same way on their sides.
     */
    @JvmField var disableLeft: Int = 0

    @JvmField var disableTop: Int = 0

    @JvmField var disableRight: Int = 0

    @JvmField var disableBottom: Int = 0

    /**
     * While true a dragged child may enter the inset bands, which lie under the delete views, and
     * isInDelete tells whether it is in one of them now.
     */
    private var canDeleteItem = false

    /** True while the dragged child overlaps an inset band and deleting is allowed. */
    var isInDelete = false
        private set

    fun setCanDeleteItem(canDelete: Boolean) {
        canDeleteItem = canDelete
        if (!canDelete) isInDelete = false
    }

    init {
        dragHelper = StickerDragHelper(context, this, object : BaseDragHelper.DragCallback() {

            // Keeps the child inside padding plus insets. With width 1080, a 200-wide child, no
            // padding and disableRight 80, left is limited to 0..800, so a target of 950 becomes
            // 800. If the child is wider than the span, coerceAtMost runs last, so maxLeft wins.
            override fun clampHorizontal(child: View, left: Int): Int {
                val minLeft = paddingStart + if (canDeleteItem) 0 else disableLeft
                val maxLeft = width - child.width - paddingEnd - if (canDeleteItem) 0 else disableRight
                return left.coerceAtLeast(minLeft).coerceAtMost(maxLeft)
            }

            // Same rule on the vertical axis: top is held between paddingTop + disableTop and
            // height - child.height - paddingBottom - disableBottom, with the lower bound losing
            // if they cross.
            override fun clampVertical(child: View, top: Int): Int {
                val minTop = paddingTop + if (canDeleteItem) 0 else disableTop
                val maxTop = height - child.height - paddingBottom - if (canDeleteItem) 0 else disableBottom
                return top.coerceAtLeast(minTop).coerceAtMost(maxTop)
            }

            // Zero when the child is as wide as the layout. onInterceptTouchEvent treats zero as
            // no horizontal movement being possible.
            override fun horizontalDragRange(child: View): Int {
                return measuredWidth - child.measuredWidth
            }

            override fun verticalDragRange(child: View): Int {
                return measuredHeight - child.measuredHeight
            }

            // Forwards every drag and settle move to onViewPosChange with the flag false.
            override fun onPositionChanged(left: Int, child: View, top: Int) {
                isInDelete = canDeleteItem && (
                    left < paddingStart + disableLeft ||
                        top < paddingTop + disableTop ||
                        left + child.width > width - paddingEnd - disableRight ||
                        top + child.height > height - paddingBottom - disableBottom
                    )
                onViewPosChange?.invoke(child, left, top, false)
            }
        })
    }

    /**
     * Steps a settle animation by one frame. It moves the captured view to the scroller's current
     * point, reports it, and posts the helper's idle runnable once the scroller finishes or
     * reaches its final point. Invalidating while still settling makes the framework call
     * computeScroll again on the next frame.
     */
    override fun computeScroll() {
        super.computeScroll()
        dragHelper?.run {
            val scroller = scroller
            if (state == StickerDragHelper.STATE_SETTLING) {
                var keepGoing: Boolean = scroller.computeScrollOffset()
                val x: Int = scroller.currX
                val y: Int = scroller.currY
                // Offsets are deltas from the view's current edges, so a scroller at x 300 with
                // the view at left 280 gives dx 20.
                val dx: Int = x - capturedView.left
                val dy: Int = y - capturedView.top
                if (dx != 0) {
                    ViewCompat.offsetLeftAndRight(capturedView, dx)
                }
                if (dy != 0) {
                    ViewCompat.offsetTopAndBottom(capturedView, dy)
                }
                if (dx != 0 || dy != 0) {
                    callback.onPositionChanged(x, capturedView, y)
                }
                if (keepGoing && x == scroller.finalX && y == scroller.finalY) {
                    // Close enough. The interpolator/scroller might think we're still moving
                    // but the user sees us as being in the right spot. Make a note of this
                    // and skip the remaining steps.
                    scroller.abortAnimation()
                    keepGoing = false
                }
                if (!keepGoing) {
                    // Going idle is posted, not applied inline, so the state is still settling at
                    // the check below and one more invalidate is issued.
                    parentView.post(setIdleRunnable)
                }
            }

            if (state == StickerDragHelper.STATE_SETTLING) {
                invalidate()
            }
        }
    }

    /**
     * 过滤掉未点在可拖动视图上的按下事件
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // A null event is reported as not handled.
        ev ?: return false
        // Only the down event decides here. Returning false for a down that hits no child, even
        // with expandPx added around each child, means this layout takes no part in that gesture.
        // Later events of an accepted gesture are dispatched normally.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val touchX = ev.x.toInt()
            val touchY = ev.y.toInt()
            val child = dragHelper.findChildAt(touchX, touchY)
            if (child == null) {
                return false
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Decides whether to take the stream away from the children. It returns true only once the
     * helper is dragging; otherwise it just records pointers, so onTouchEvent can continue from
     * the same initial positions.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val dh = dragHelper
        val callback = dh.callback

        val action: Int = event.actionMasked
        val actionIndex: Int = event.actionIndex

        if (action == MotionEvent.ACTION_DOWN) {
            // Reset things for a new event stream, just in case we didn't get
            // the whole previous stream.
            dh.cancel()
        }

        // The tracker is created lazily and fed every event, including the down that cancel() has
        // just handled.
        if (dh.velocityTracker == null) {
            dh.velocityTracker = VelocityTracker.obtain()
        }
        dh.velocityTracker!!.addMovement(event)

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                val x = event.x
                val y = event.y
                val pointerId: Int = event.getPointerId(0)
                dh.saveInitialPosition(x, y, pointerId)
                val toCapture: View? =
                    dh.findChildAt(x.toInt(), y.toInt())

                // Catch a settling view immediately.
                if (toCapture === dh.capturedView
                    && dh.state == StickerDragHelper.STATE_SETTLING
                ) {
                    // Grabbing the settling view on down lets the user stop it mid-animation.
                    dh.tryCaptureView(toCapture, pointerId)
                }
                val edgesTouched: Int = dh.initialEdgesTouched[pointerId]

            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                val pointerId: Int = event.getPointerId(actionIndex)
                val x = event.getX(actionIndex)
                val y = event.getY(actionIndex)
                dh.saveInitialPosition(x, y, pointerId)

                // A drag helper can only manipulate one view at a time.
                if (dh.state == StickerDragHelper.STATE_IDLE) {
                    val edgeTouched: Int = dh.initialEdgesTouched[pointerId]
                } else if (dh.state == StickerDragHelper.STATE_SETTLING) {
                    // While settling, a new pointer on the captured view can take it over directly.
                    val toCapture: View? =
                        dh.findChildAt(x.toInt(), y.toInt())
                    if (toCapture === dh.capturedView) {
                        dh.tryCaptureView(toCapture, pointerId)
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val initialX: FloatArray? = dh.initialX
                val initialY: FloatArray? = dh.initialY
                // First to cross a touch slop over a draggable view wins. Also report edge drags.
                if (initialX == null || initialY == null) {
                    // With no recorded down positions there is nothing to measure against, so only
                    // an ongoing drag is reported.
                    return dh.state == StickerDragHelper.STATE_DRAGGING
                }

                // Current multi-touch move event
                val pointerCount: Int = event.pointerCount
                for (i in 0 until pointerCount) {
                    val pointerId: Int = event.getPointerId(i)

                    // If pointer is invalid then skip the processing
                    if (!dh.isPointerTracked(pointerId)) {
                        continue
                    }
                    val x = event.getX(i)
                    val y = event.getY(i)
                    // Deltas are measured from where this pointer first went down, not from the
                    // previous move.
                    val dx = x - initialX[pointerId]
                    val dy = y - initialY[pointerId]
                    val toCapture: View? =
                        dh.findChildAt(x.toInt(), y.toInt())
                    // pastSlop needs both a child under the current point and enough travel to
                    // pass the helper's slop test.
                    val pastSlop: Boolean = toCapture != null && dh.checkTouchSlop(toCapture, dx, dy)
                    if (pastSlop) {
                        // check the horizontal and vertical range
                        val oldLeft: Int = toCapture!!.getLeft()
                        val targetLeft: Int = oldLeft + dx.toInt()
                        val newLeft = callback.clampHorizontal(toCapture, targetLeft)
                        val oldTop: Int = toCapture.getTop()
                        val targetTop: Int = oldTop + dy.toInt()
                        val newTop = callback.clampVertical(toCapture, targetTop)
                        val horizontalDragRange = callback.horizontalDragRange(toCapture)
                        val verticalDragRange = callback.verticalDragRange(toCapture)
                        // Because && binds tighter than ||, each axis reads as range == 0 ||
                        // (range > 0 && unchanged). Capture is skipped when clamping would leave
                        // the view where it is on every axis. For example, a sticker already at
                        // maxLeft pushed further right with no vertical range stays with the
                        // child. The break ends the pointer loop, but saveLastPosition still runs.
                        if ((horizontalDragRange == 0 || horizontalDragRange > 0
                                    && newLeft == oldLeft) && (verticalDragRange == 0 || verticalDragRange > 0
                                    && newTop == oldTop)
                        ) {
                            break
                        }
                    }
                    // Edge reports run for each tracked pointer before capture. The state check
                    // after them lets an edge drag started there end the loop.
                    dh.reportNewEdgeDrags(dx, dy, pointerId)
                    if (dh.state == StickerDragHelper.STATE_DRAGGING) {
                        // Callback might have started an edge drag
                        break
                    }
                    // Capture happens only after the slop and range checks. Once it succeeds, the
                    // helper is dragging, and the return below makes this method intercept.
                    if (pastSlop && dh.tryCaptureView(toCapture!!, pointerId)) {
                        break
                    }
                }
                // Stores this event's positions as the last ones, which the drag branch of
                // onTouchEvent subtracts from.
                dh.saveLastPosition(event)
            }
            MotionEvent.ACTION_POINTER_UP -> {
                val pointerId: Int = event.getPointerId(actionIndex)
                // Forgets the lifted pointer so its old start position is not used by later moves.
                dh.clearPointer(pointerId)
            }
            // Up or cancel ends any capture attempt for this gesture.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dh.cancel()
        }
        return dh.state == StickerDragHelper.STATE_DRAGGING
    }


    /**
     * After the normal layout, moves each child that carries a StickerItem tag and a location so
     * its box lies inside a region. The region is given as ratios of the real screen size, and its
     * orientation comes from commonSingleService.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val (width, height) = ScreenUtils.getRealScreenSize()

        val region = if (commonSingleService().isLandscape()) {
            ScreenRectPresets.landscapeRect
        } else {
            ScreenRectPresets.portraitRect
        }
        // Example: a 1080x1920 screen with ratios left 0.1, top 0.2, width 0.8 and height 0.6
        // gives a region from (108, 384) to (972, 1536). These values are compared directly with
        // the child's layout coordinates.
        val dragLeft = region.startRatio * width
        val dragTop = region.topRatio * height
        val dragRight = dragLeft + region.widthRatio * width
        val dragBottom = dragTop + region.heightRatio * height
        // Keep every sticker centred inside the allowed drag region.
        for (i in 0 until childCount) {
            val itemView = getChildAt(i)
            // Children without a StickerItem tag, or with a null location, keep the position
            // super.onLayout gave them.
            val data = itemView.tag as? StickerItem ?: continue
            val locationConfig = data.getLocation()
            if (locationConfig != null) {
                val centerX = locationConfig.centerX
                val centerY = locationConfig.centerY
                // A null stored centre falls back to the centre from the current layout, so left
                // 100 and width 200 give 200.
                val realCenterX = centerX ?: (itemView.left + itemView.width / 2)
                val realCenterY = centerY ?: (itemView.top + itemView.height / 2)
                var modified = false
                BeautyLog.logInfo(logTag, "onLayout: ${itemView.tag}\ndragLeft=$dragLeft, dragTop=$dragTop")
                var realCenterXNew = realCenterX
                var realCenterYNew = realCenterY
                // Sides are checked in turn. If the view is wider than the region, the right check
                // runs after the left one and wins. With the region above, a 200-wide sticker
                // centred at 150 has its left at 50, which is below 108, so its centre becomes
                // 208.
                if (realCenterXNew - itemView.width/2 < dragLeft) {
                    realCenterXNew = (dragLeft + itemView.width/2).toInt()
                    modified = true
                    LogUtil.logValue(realCenterXNew, "贴纸区域进入左边界，进行修正~  realCenterX=", logTag)
                }
                if (realCenterXNew + itemView.width / 2 > dragRight) {
                    realCenterXNew = (dragRight - itemView.width /2).toInt()
                    LogUtil.logValue(realCenterXNew, "贴纸区域进入右边界，进行修正~  realCenterX=", logTag)
                    modified = true
                }
                if (realCenterYNew - itemView.height/2 < dragTop) {
                    realCenterYNew = (dragTop + itemView.height/2).toInt()
                    LogUtil.logValue(realCenterYNew, "贴纸区域进入上边界，进行修正~  realCenterY=", logTag)
                    modified = true
                }
                if (realCenterYNew + itemView.height/2 > dragBottom) {
                    realCenterYNew = (dragBottom - itemView.height /2).toInt()
                    LogUtil.logValue(realCenterYNew, "贴纸区域进入下边界，进行修正~  realCenterY=", logTag)
                    modified = true
                }
                // The centre is written back on every pass, so the next layout starts from it
                // rather than from the view's bounds.
                locationConfig.centerX = realCenterXNew
                locationConfig.centerY = realCenterYNew
                BeautyLog.logInfo(logTag,
                    "onLayout: itemView.left=${realCenterXNew - itemView.width / 2}, top=${realCenterYNew - itemView.height / 2}"
                )
                // The box is rebuilt from the corrected centre and the view's current size.
                itemView.layout(
                    realCenterXNew - itemView.width / 2,
                    realCenterYNew - itemView.height / 2,
                    realCenterXNew - itemView.width / 2 + itemView.width,
                    realCenterYNew - itemView.height / 2 + itemView.height
                )

                BeautyLog.logInfo(logTag, "final onLayout: ${itemView.tag} dragLeft=$dragLeft, dragTop=$dragTop")

                // Only corrected positions are reported, with the flag true, so listeners can tell
                // layout fixes from drags.
                if (modified) {
                    onViewPosChange?.invoke(itemView, realCenterXNew - itemView.width/2,
                        realCenterYNew - itemView.height/2, true)
                }
            }
        }
    }

    /**
     * Handles the stream once it is intercepted or when no child consumed it. It always returns
     * true, so the layout keeps receiving the gesture. It captures on down without a slop check
     * and moves the captured view by per-move deltas.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val dh = dragHelper
        val callback = dh.callback
        val action: Int = event.actionMasked
        val actionIndex: Int = event.actionIndex
        if (action == MotionEvent.ACTION_DOWN) {
            // Reset things for a new event stream, just in case we didn't get
            // the whole previous stream.
            dh.cancel()
        }

        if (dh.velocityTracker == null) {
            dh.velocityTracker = VelocityTracker.obtain()
        }
        dh.velocityTracker!!.addMovement(event)
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                val x = event.x
                val y = event.y
                val pointerId: Int = event.getPointerId(0)
                val toCapture: View? =
                    dh.findChildAt(x.toInt(), y.toInt())
                dh.saveInitialPosition(x, y, pointerId)

                // Since the parent is already directly processing this touch event,
                // there is no reason to delay for a slop before dragging.
                // Start immediately if possible.
                dh.tryCaptureView(toCapture, pointerId)
                val edgesTouched: Int = dh.initialEdgesTouched[pointerId]
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                val pointerId: Int = event.getPointerId(actionIndex)
                val x = event.getX(actionIndex)
                val y = event.getY(actionIndex)
                dh.saveInitialPosition(x, y, pointerId)
                // With nothing held, a second finger can start a drag on whatever child it lands
                // on.
                if (dh.state == StickerDragHelper.STATE_IDLE) {
                    dh.tryCaptureView(
                        dh.findChildAt(x.toInt(), y.toInt()),
                        pointerId
                    )
                    val edgeTouched: Int = dh.initialEdgesTouched[pointerId]
                } else {
                    // Only a pointer that lands on the captured view may take it over.
                    val touchX = x.toInt()
                    val touchY = y.toInt()
                    val capturedView: View? = dh.capturedView
                    // Uses the captured view's exact bounds, without the expandPx margin that
                    // findChildAt allows.
                    if (capturedView != null && touchX >= capturedView.left && touchX < capturedView.right
                        && touchY >= capturedView.top && touchY < capturedView.bottom
                    ) {
                        dh.tryCaptureView(dh.capturedView, pointerId)
                    }
                }
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // Before a drag starts, any tracked pointer can capture after passing slop, as in
                // onInterceptTouchEvent but without its range check.
                if (dh.state != StickerDragHelper.STATE_DRAGGING) {
                    // Check to see if any pointer is now over a draggable view.
                    val pointerCount: Int = event.pointerCount
                    for (i in 0 until pointerCount) {
                        val pointerId: Int = event.getPointerId(i)

                        // If pointer is invalid then skip the ACTION_MOVE
                        if (!dh.isPointerTracked(pointerId)) {
                            continue
                        }
                        val x = event.getX(i)
                        val y = event.getY(i)
                        val dx = x - dh.initialX[pointerId]
                        val dy = y - dh.initialY[pointerId]
                        dh.reportNewEdgeDrags(dx, dy, pointerId)
                        if (dh.state == StickerDragHelper.STATE_DRAGGING) {
                            // Callback might have started an edge drag.
                            break
                        }
                        val toCapture: View? =
                            dh.findChildAt(x.toInt(), y.toInt())
                        if (dh.checkTouchSlop(toCapture, dx, dy)
                            && dh.tryCaptureView(toCapture, pointerId)
                        ) {
                            break
                        }
                    }
                    dh.saveLastPosition(event)
                } else if (dh.isPointerTracked(dh.activePointerId)) {

                    // Tracking only one valid pointer which is considered is active
                    val index: Int = event.findPointerIndex(dh.activePointerId)
                    val x = event.getX(index)
                    val y = event.getY(index)
                    // Deltas come from the last saved position, truncated to whole pixels, so a
                    // move from 100.0 to 103.7 gives idx 3.
                    val idx = (x - dh.lastX[dh.activePointerId]).toInt()
                    val idy = (y - dh.lastY[dh.activePointerId]).toInt()
                    var targetX: Int = dh.capturedView.getLeft() + idx
                    var targetY: Int = dh.capturedView.getTop() + idy
                    val oldX: Int = dh.capturedView.getLeft()
                    val oldY: Int = dh.capturedView.getTop()
                    // Each axis is clamped and applied only when it moved, so an axis with no
                    // motion is left untouched.
                    if (idx != 0) {
                        targetX = callback.clampHorizontal(dh.capturedView, targetX)
                        ViewCompat.offsetLeftAndRight(dh.capturedView, targetX - oldX)
                    }
                    if (idy != 0) {
                        targetY = callback.clampVertical(dh.capturedView, targetY)
                        ViewCompat.offsetTopAndBottom(dh.capturedView, targetY - oldY)
                    }
                    // The position is re-read after clamping, so a drag pushed against maxLeft
                    // reports maxLeft, not the raw target.
                    val newX: Int = dh.capturedView.getLeft()
                    val newY: Int = dh.capturedView.getTop()
                    if (idx != 0 || idy != 0) {
                        callback.onPositionChanged(newX, dh.capturedView, newY)
                    }

                    // Last positions come from the raw event, not the clamped view. Finger travel
                    // lost against a bound is therefore not replayed later, and moving back moves
                    // the view at once.
                    dh.saveLastPosition(event)
                }
                return true
            }
            MotionEvent.ACTION_POINTER_UP -> {
                val pointerId: Int = event.getPointerId(actionIndex)
                // When the finger holding the view lifts, the drag passes to another pointer still
                // on the captured view, if there is one.
                if (dh.state == StickerDragHelper.STATE_DRAGGING && pointerId == dh.activePointerId) {
                    // Try to find another pointer that's still holding on to the captured view.
                    var newActivePointer = StickerDragHelper.INVALID_POINTER
                    val pointerCount: Int = event.pointerCount
                    for (i in 0 until pointerCount) {
                        val id: Int = event.getPointerId(i)
                        if (id == dh.activePointerId) {
                            // This one's going away, skip.
                            continue
                        }
                        val x = event.getX(i)
                        val y = event.getY(i)
                        if (dh.findChildAt(
                                x.toInt(),
                                y.toInt()
                            ) === dh.capturedView
                            && dh.tryCaptureView(dh.capturedView, id)
                        ) {
                            newActivePointer = dh.activePointerId
                            break
                        }
                    }
                    if (newActivePointer == StickerDragHelper.INVALID_POINTER) {
                        // We didn't find another pointer still touching the view, release it.
                        onReleaseView?.invoke(dh.capturedView)
                        dh.endDrag()
                    }
                }
                // The lifted pointer is cleared in every case, after any hand-off.
                dh.clearPointer(pointerId)
            }
            // A running drag is ended first, then cancel resets the helper for the next gesture
            // whether or not a drag was running.
            MotionEvent.ACTION_UP -> {
                if (dh.state == StickerDragHelper.STATE_DRAGGING) {
                    // The helper's endDrag leaves reporting the release to the layout.
                    onReleaseView?.invoke(dh.capturedView)
                    dh.endDrag()
                }
                dh.cancel()
            }
            // On cancel, the view is released through onReleaseView and the helper is set straight
            // to idle instead of going through endDrag.
            MotionEvent.ACTION_CANCEL -> {
                if (dh.state == StickerDragHelper.STATE_DRAGGING) {
                    onReleaseView?.invoke(dh.capturedView)
                    invalidate()
                    if (dh.state == StickerDragHelper.STATE_DRAGGING) {
                        dh.setDragState(StickerDragHelper.STATE_IDLE)
                    }
                }
                dh.cancel()
            }
        }
        return true
    }

}
