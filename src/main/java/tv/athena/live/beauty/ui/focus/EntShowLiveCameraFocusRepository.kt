/*
 * Decides whether a tip goes with a double tap, from two counters checked against a fetched
 * CameraFocusConfig. markDoubleClick writes the result to showTipFlow, and callers read it through
 * showTipState.
 */
package tv.athena.live.beauty.ui.focus

import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.core.api.bean.CameraFocusConfig
import unnamed.BeautyLog
import unnamed.StateProvider

class EntShowLiveCameraFocusRepository(val configProvider: StateProvider) {

    init {
        BeautyLog.logInfo(TAG, "new instance")
    }

    val cameraFlow = MutableStateFlow<Boolean?>(null)
    val showTipFlow = MutableStateFlow<Boolean>(false)
    /**
     * showTipState is the same flow object as showTipFlow, not a read-only copy.
     */
    val showTipState = showTipFlow

    /**
     * 用户初始点击事件标记
     */
    var constClickState = ConstClickState()

    /**
     * 定时单次点击初始状态
     */
    var onceClickState = OnceClickState()

    class ConstClickState {
        var constClickCount = 0
    }

    class OnceClickState {
        var clickTime: Long = 0
        var onceClickCount = 0
    }

    suspend fun markDoubleClick() {
        val config: CameraFocusConfig = configProvider.getCameraFocusConfig() ?: return
        val state = constClickState
        val flow = showTipFlow
        BeautyLog.logDebug(TAG, "[ConstTipCheck] checkIsShowTip , mConstClickTime=${state.constClickCount}, constTipsCount=${config.constTipsCount}")
        // With constTipsCount 3, the first two calls raise the count to 2; the third call
        // returns true here and is counted, and later calls go on to the timed window.
        if (config.constTipsCount - 1 == state.constClickCount) {
            BeautyLog.logInfo(TAG, "markDoubleClick , click more than constTipsCount")
            ++state.constClickCount
            flow.value = true
            return
        }
        ++state.constClickCount
        // 定时单次
        val onceClickState = onceClickState
        val timeDiff = System.currentTimeMillis() - onceClickState.clickTime
        BeautyLog.logInfo(TAG, "[OnceTipCheck] checkIsShowTip , mOnceClickTime=${onceClickState.onceClickCount} ，mOnceClickClock=${onceClickState.clickTime} , intervalTime=${timeDiff}")
        // Once interval seconds have passed since clickTime, a new window starts with a count of 1
        // and no tip.
        if (timeDiff >= config.interval * 1000L) {
            onceClickState.clickTime = System.currentTimeMillis()
            onceClickState.onceClickCount = 1
            flow.value = false
            return
        }
        // With onceTipsCount 3, the second click in a window raises the count to 2 and the third
        // shows the tip. The window is then reset, and since clickTime is 0 the next click starts
        // a new window.
        if (config.onceTipsCount - 1 <= onceClickState.onceClickCount) {
            BeautyLog.logInfo(TAG, "markDoubleClick , click more than onceTipsCount")
            onceClickState.clickTime = 0
            onceClickState.onceClickCount = 0
            flow.value = true
            return
        }
        ++onceClickState.onceClickCount
        flow.value = false
    }

    companion object {
        private const val TAG = "EntShowLiveCameraFocusRepository"
    }
}
