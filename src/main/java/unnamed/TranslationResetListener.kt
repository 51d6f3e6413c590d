/*
 * Listens for the end of a view's flash animation. On end it sets translationX to the target and
 * removes the view's entry from flashStates; on cancel it only removes the entry.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class TranslationResetListener(
    private val view: View,
    private val targetTranslationX: Float
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        val currentState = FlashAnimator.flashStates[view]
        // The identity check ignores callbacks from an animator that has since been replaced in
        // flashStates for this view.
        if (currentState?.animator === animation) {
            view.translationX = targetTranslationX
            FlashAnimator.flashStates.remove(view)
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        val currentState = FlashAnimator.flashStates[view]
        if (currentState?.animator === animation) {
            // 保持当前位置不变
            FlashAnimator.flashStates.remove(view)
        }
    }
}
