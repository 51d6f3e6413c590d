/*
 * Preview container whose onTouchEvent passes each touch through a fixed chain of delegates and
 * camera gesture detectors before the FrameLayout's own handling. The effect delegate sees every
 * event first; an optional allowed rectangle then drops touches outside it, followed by the inner
 * delegate, the business delegate and the focus and zoom detectors. Several of these steps can end
 * the chain by returning true. The touch-conflict flag decides whether the detectors may stop the
 * chain and whether the view finally reports the event as consumed.
 */
package tv.athena.live.beauty.component.common.touch

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.FrameLayout
import tv.athena.live.beauty.ui.api.ITouchEventDelegate
import unnamed.BeautyDataHolder
import unnamed.BeautyLog

class PreviewTouchLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Each delegate or detector left null is skipped in the chain.
     */
    var innerTouchEventDelegate: ITouchEventDelegate? = null
    var effectTouchEventDelegate: ITouchEventDelegate? = null
    var bzTouchEventDelegate: ITouchEventDelegate? = null
    var cameraFocusDetectorProxy: GestureDetector? = null
    var cameraZoomDetectorProxy: ScaleGestureDetector? = null
    /**
     * Only when this is exactly true does a true result from bzTouchEventDelegate stop further
     * handling; null counts as false.
     */
    var bzPreviewTouchEventConsume: Boolean? = null

    /**
     * Set through setTouchConflict; when true, the camera detectors still receive events but never
     * end the chain, and the view returns false at the end.
     */
    private var TOUCH_CONFLICT = false

    var liveStateService: BeautyDataHolder? = null

    /**
     * Rectangle in this view's own coordinates, since it is compared with event.x and event.y.
     */
    var allowTouchArea: RectF? = null
        set(value) {
            field = value
            invalidate()
        }

    fun setTouchConflict(touchConflict: Boolean) {
        TOUCH_CONFLICT = touchConflict
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        if (event != null) {
            // Runs before the area check, so the effect delegate also sees touches that are
            // dropped below.
            effectTouchEventDelegate?.onTouchEvent(event)
            //设置了allowTouchArea区域时，区域外的touch事件直接消费，不再往下处理
            val allowTouchRect = allowTouchArea
            // The area limit applies only while liveStateService reports no live state (or is
            // itself null). Example: area (0,0,100,200) and a touch at (150,50) with no live state
            // return true here, so the inner delegate, the business delegate and the camera
            // detectors never see it.
            if (liveStateService?.getLiveState() == null && allowTouchRect != null &&
                    !allowTouchRect.contains(event.x, event.y)) {
                BeautyLog.logInfo(TAG, "onTouchEvent: ignore, out of allow area")
                return true
            }
            innerTouchEventDelegate?.onTouchEvent(event)
            //业务层设置的外部统一touch事件监听
            bzTouchEventDelegate?.let {
                val dealWithDelegate = it.onTouchEvent(event)
                if (dealWithDelegate) {
                    BeautyLog.logInfo(TAG, "touch event dealWithDelegate, bzPreviewTouchEventConsume:$bzPreviewTouchEventConsume")
                    if (bzPreviewTouchEventConsume == true) {
                        BeautyLog.logInfo(TAG, "onTouchEvent: ignore, bzTouchEventDelegate to intercept")
                        return true
                    }
                }
            }
        }

        if (event != null) {
            if (cameraFocusDetectorProxy?.onTouchEvent(event) == true) {
                if (!TOUCH_CONFLICT) {
                    BeautyLog.logInfo(TAG, "onTouchEvent: ignore, cameraFocusDetectorProxy to intercept")
                    return true
                }
            }
            // Reached only if the focus detector did not end the chain, so in that case the zoom
            // detector misses the event.
            if (cameraZoomDetectorProxy?.onTouchEvent(event) == true) {
                if (!TOUCH_CONFLICT) {
                    BeautyLog.logInfo(TAG, "onTouchEvent: ignore, cameraZoomDetectorProxy to intercept")
                    return true
                }
            }
        }

        //存在touch冲突时，交由父类处理后返回false，不消费此事件
        if (TOUCH_CONFLICT) {
            // Returning false from a down event means the rest of that gesture is not delivered to
            // this view, which leaves it to other handlers.
            super.onTouchEvent(event)
            BeautyLog.logInfo(TAG, "onTouchEvent: return false")
            return false
        }

        return super.onTouchEvent(event)

    }

    companion object {
        private const val TAG = "PreviewTouchLayout"
    }

}
