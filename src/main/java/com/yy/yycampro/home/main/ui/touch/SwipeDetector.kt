/*
 * Turns raw touch gestures from an Android GestureDetector into horizontal swipe calls on a
 * SwipeContentView. Callers feed events to gestureDetector, which calls back into this listener.
 * onDown arms axis detection, onScroll locks the axis and direction and forwards drag steps, and
 * onFling finishes a horizontal swipe. isFirstScroll, isVerticalScroll, direction and
 * isDragStarted carry state between these callbacks within a gesture, so they rely on the order
 * down, scroll, fling.
 */
package com.yy.yycampro.home.main.ui.touch

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import com.yy.yycampro.baselib.api.home.ITouchService
import tv.athena.klog.api.KLog
import unnamed.AxisCenter
import unnamed.LogUtil

class SwipeDetector(context: Context, val contentView: SwipeContentView) :
    GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    companion object {
        const val TAG = "SwipeDetector"
    }

    var isFirstScroll = false
    var isVerticalScroll = false
    var direction: SwipeContentView.Direction? = null

    /**
     * Set to the opposite of the last scroll or fling result, so a drag start is recorded only on
     * the first handled scroll after an unhandled one.
     */
    var isDragStarted = true

    /**
     * GestureDetector also uses this object as its double-tap listener because it implements
     * OnDoubleTapListener.
     */
    val gestureDetector: GestureDetector = GestureDetector(context, this)

    override fun onDoubleTap(e: MotionEvent): Boolean {
        contentView.onDoubleTap(e)
        return false
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        contentView.onDoubleTapEvent(e)
        return false
    }

    override fun onDown(e: MotionEvent): Boolean {
        isFirstScroll = true
        contentView.onDown(e)
        // Returning true is what makes GestureDetector go on to deliver scroll and fling callbacks
        // for this gesture.
        return true
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        val isHandled: Boolean
        // Only a sideways fling faster than 40 pixels per second, outside a vertical scroll, is
        // passed on; velocityX -35 cancels the drag instead.
        if (!isVerticalScroll && Math.abs(velocityX) > 40f) {
            isHandled = contentView.onFling(e1, e2, velocityX, velocityY)
        } else {
            contentView.cancelDrag()
            isHandled = false
        }
        isDragStarted = !isHandled
        return isHandled
    }

    override fun onLongPress(e: MotionEvent) {
        contentView.onLongPress(e)
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        val config = AxisCenter.serviceLookup.getService(ITouchService::class.java)
        val enableSwipeVertical = config?.isEnableSwipeVertical() ?: false

        if (isFirstScroll) {
            isFirstScroll = false
            // The axis is chosen from the first scroll step only, and ties count as vertical:
            // distanceX 5 with distanceY 5 is vertical.
            val isVertical = Math.abs(distanceX) <= Math.abs(distanceY)
            if (isVertical) {
                KLog.i(TAG, "onScroll distanceX = $distanceX distanceY = $distanceY enableVertical = $enableSwipeVertical")
                //外面已经支持纵向滑动
                if (enableSwipeVertical) {
                    contentView.cancelDrag()
                }
                this.isVerticalScroll = true
                return false
            } else { //横向滑动
                // distanceX is the previous position minus the current one, so a negative value
                // means the finger moved right.
                this.direction = if (distanceX < 0) SwipeContentView.Direction.RIGHT else SwipeContentView.Direction.LEFT
            }
            if (this.isVerticalScroll != isVertical) {
                LogUtil.v("isVerticalScroll = ", TAG, this.isVerticalScroll)
                this.isVerticalScroll = isVertical
            }
        } else {
            KLog.d(TAG, "onScroll distanceX = $distanceX distanceY = $distanceY enableVertical = $enableSwipeVertical")
            if (Math.abs(distanceY) >= Math.abs(distanceX) && enableSwipeVertical) {
                contentView.cancelDrag()
                return false
            }
        }

        // Only the locked axis keeps its distance and the other is passed as zero.
        val isHandled = contentView.onScroll(e1, e2,
            if (isVerticalScroll) 0f else distanceX,
            if (isVerticalScroll) distanceY else 0f)

        contentView.swipeViewDelegate?.onSwipeDirection(direction)

        KLog.i(TAG, "onScroll iSwipe onDragStart:$isDragStarted, $isHandled")
        if (isDragStarted && isHandled) {
            KLog.d("SwipeContentView", "[用户开始拖拽] from = ${contentView.fromDirection}")
            // Falls back to CENTER when no anchor is set.
            contentView.originalFrom = contentView.fromDirection ?: SwipeContentView.Direction.CENTER
            contentView.mIsDraging = true
        }
        isDragStarted = !isHandled
        return isHandled
    }

    override fun onShowPress(e: MotionEvent) {
        KLog.d("SwipeContentView", "onShowPress")
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        return contentView.onSingleTapConfirmed(e)
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        KLog.d("SwipeContentView", "onSingleTapUp")
        return false
    }

}
