/*
 * Android also calls onAnimationEnd after a cancel, so cancelHighlight can run twice for one
 * cancelled animation.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * 动画结束或取消时清理视图的高亮状态。
 */
class AnimationCleanupListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        ViewEffectHelper.cancelHighlight(view)
    }

    override fun onAnimationCancel(animation: Animator) {
        ViewEffectHelper.cancelHighlight(view)
    }
}
