/*
 * Wrappers over ViewEffectHelper for highlight effects, plus a reset that cancels a view's running
 * property animation and zeroes its rotation.
 */
package unnamed

import android.view.View

/**
 * View 工具类，提供可复用的效果设置和动画管理
 */
object ViewUtils {

    /**
     * 为 View 设置默认高亮效果
     *
     * @param view 要设置高亮效果的 View
     */
    fun setDefaultHighlight(view: View) {
        ViewEffectHelper.showFlash(view, "#994ADE80")
    }

    fun clearHighlight(view: View) {
        ViewEffectHelper.spinView(view)
    }

    /**
     * 取消 View 的高亮效果
     *
     * @param view 要清理的 View
     */
    fun detachView(view: View?) {
        // A null view returns at once without reaching ViewEffectHelper.
        view ?: return
        ViewEffectHelper.cancelHighlight(view)
    }

    /**
     * 重置 View 的动画状态：取消动画并将旋转角度归零
     *
     * @param view 要重置的 View
     */
    fun resetAnimationState(view: View?) {
        view ?: return
        // Cancelling first keeps a running rotation animation from overwriting the 0 set next.
        view.animate().cancel()
        view.rotation = 0f
    }
}
