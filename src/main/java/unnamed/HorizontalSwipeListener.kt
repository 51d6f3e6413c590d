/*
 * Detects a rightward fling and tracks the X position of the last touch-down. onDown records that
 * position, onScroll clears it to 0f once the finger has moved far enough left of it, and onFling
 * only reports whether the gesture passes both fixed thresholds.
 */
package unnamed

import android.view.GestureDetector
import android.view.MotionEvent

abstract class HorizontalSwipeListener : GestureDetector.SimpleOnGestureListener() {
    val minSwipeDistance = 100
    val minSwipeVelocity = 200

    // 记录按下时的X坐标
    var lastDownX = 0f

    override fun onDown(e: MotionEvent): Boolean {
        lastDownX = e.x
        return super.onDown(e)
    }

    /**
     * 判断是否是向右滑动的Fling事件
     * @param e1 第一个MotionEvent
     * @param e2 第二个MotionEvent
     * @param velocityX X轴方向的速度
     * @param velocityY Y轴方向的速度
     * @return 是否处理了该事件
     */
    final override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        // 检查是否是向右滑动
        if (e1 != null && e2.x - e1.x > minSwipeDistance && Math.abs(velocityX) > minSwipeVelocity) {
            // Only rightward distance counts, but velocity is checked by magnitude alone. For
            // example, down at x=50 and up at x=200 with velocityX=-300 still returns true.
            return true
        }
        return false
    }

    /**
     * 处理滑动过程中的持续事件
     * @param e1 初始MotionEvent
     * @param e2 当前MotionEvent
     * @param distanceX x轴滑动距离
     * @param distanceY y轴滑动距离
     * @return 是否处理了该事件
     */
    final override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        // 从按下位置向左滑动超过最小距离时，重置lastDownX
        if (lastDownX - e2.x > minSwipeDistance && lastDownX != 0f) {
            // 0f marks the cleared state, so a down at exactly x=0 is never cleared here.
            lastDownX = 0f
        }
        return super.onScroll(e1, e2, distanceX, distanceY)
    }
}
