package tv.athena.live.beauty.ui.newui.effect.emoji

import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import tv.athena.live.beauty.R
import tv.athena.live.beauty.ui.newui.utils.hideView
import tv.athena.live.beauty.ui.newui.utils.showView

class EmojiTipAnimator(
    private val fragment: EmojiEffectViewPageDialogFragment,
    private val tip: String
) {
    private var clearTask: Runnable? = null

    /**
     * Shows the tip, blinks it for effectTime ms, then hides it and emits false on tipFlow.
     * Cancelling the scope during the delay leaves the tip shown.
     */
    suspend fun CoroutineScope.play() {
        val tipView = fragment.findCachedViewById(R.id.ent_emoji_effect_tip) as TextView
        tipView.text = tip
        tipView.showView()
        fragment.componentViewModel?.tipFlow?.tryEmit(true)
        // Drops any running blink and the earlier posted clearAnimation,
        // so a replay isn't cut short by the previous one.
        tipView.clearAnimation()
        clearTask?.let { tipView.removeCallbacks(it) }
        val effectTime = 5000L
        AlphaAnimation(1f, 0.2f).apply {
            // Each pass takes 5000 / 4 = 1250 ms. With 4 repeats that is 5 passes, 6250 ms, so the
            // clearAnimation posted at 5000 ms ends it early.
            duration = (effectTime.toFloat() / 4).toLong()
            interpolator = DecelerateInterpolator()
            repeatCount = 4
        }.run {
            tipView.startAnimation(this)
        }
        val task = Runnable { tipView.clearAnimation() }
        clearTask = task
        tipView.postDelayed(task, effectTime)
        // Keep the tip visible for the whole blink, then hide it unless the scope was cancelled
        delay(effectTime)
        ensureActive()
        (fragment.findCachedViewById(R.id.ent_emoji_effect_tip) as TextView?)?.hideView()
        fragment.componentViewModel?.tipFlow?.tryEmit(false)
    }
}
