/*
 * Removes a layout's entry from the shared slideStates map when its slide animator stops, but only
 * if the stored animator is the one that stopped.
 */
package unnamed

import androidx.constraintlayout.widget.ConstraintLayout

/** 动画监听器 - 用于清理 Map 引用 */
class SlideCleanupListener(private val layout: ConstraintLayout) : android.animation.AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: android.animation.Animator) {
      if (ViewEffectHelper.slideStates[layout] === animation) {
        ViewEffectHelper.slideStates.remove(layout)
        layout.translationY = 0F
        layout.alpha = 1F
      }
    }
    /**
     * Android calls onAnimationEnd after onAnimationCancel, and by then the entry is gone, so a
     * cancelled slide leaves translationY and alpha where they stopped.
     */
    override fun onAnimationCancel(animation: android.animation.Animator) {
      if (ViewEffectHelper.slideStates[layout] === animation) { ViewEffectHelper.slideStates.remove(layout) }
    }
}
