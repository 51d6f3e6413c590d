/*
 * Window setup for the beauty panels' dialogs: at the bottom spanning the screen width, or in
 * landscape at the right edge spanning its height. The window gets a transparent background and the
 * host's animation style when one is given; the callback runs once the window is set.
 */
package unnamed

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.WindowManager
import androidx.fragment.app.DialogFragment

object FragmentHelper {
    /**
     * Shared by every public method here, which differ only in the landscape flag and in whether
     * an animation style is passed. For example, landscape false gives a full-width, wrap-height
     * window at the bottom, and true gives a wrap-width, full-height window at the end edge.
     */
    private fun setup(fragment: DialogFragment, landscape: Boolean, animationStyle: Int?, done: () -> Unit) {
        // With no dialog or no window (for instance before the dialog exists), nothing is changed
        // and done is not called either.
        val window = fragment.dialog?.window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = window.attributes
        params.width = if (landscape) WindowManager.LayoutParams.WRAP_CONTENT else WindowManager.LayoutParams.MATCH_PARENT
        params.height = if (landscape) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = if (landscape) Gravity.END else Gravity.BOTTOM
        // Null keeps whatever window animation the dialog already has rather than clearing it.
        if (animationStyle != null) params.windowAnimations = animationStyle
        // The edited params are written back here, so the new size, gravity and animation reach
        // the window before done runs.
        window.attributes = params
        done()
    }

    /**
     * All nine bottom variants through configureWindow lead to the same setup call with landscape
     * false; configureWindow always keeps the existing animation.
     */
    fun setupBottomDialog(fragment: DialogFragment, animationStyle: Int?, done: () -> Unit) = setup(fragment, false, animationStyle, done)
    fun setBottomDialogStyle(fragment: DialogFragment, animationStyle: Int?, done: () -> Unit) = setup(fragment, false, animationStyle, done)
    fun setBottomAnimation(fragment: DialogFragment, animationStyle: Int?, done: () -> Unit) = setup(fragment, false, animationStyle, done)
    fun applyBottomAnimation(fragment: DialogFragment, animationStyle: Int?, done: () -> Unit) = setup(fragment, false, animationStyle, done)
    fun setDialogAnimation(fragment: DialogFragment, animationStyle: Int?, done: () -> Unit) = setup(fragment, false, animationStyle, done)
    fun applyAnimationStyle(fragment: DialogFragment, animationStyle: Int?, done: () -> Unit) = setup(fragment, false, animationStyle, done)
    fun setupDialog(fragment: DialogFragment, animationStyle: Int?, done: () -> Unit) = setup(fragment, false, animationStyle, done)
    fun autoSize(fragment: DialogFragment, animationStyle: Int?, done: () -> Unit) = setup(fragment, false, animationStyle, done)
    fun configureWindow(fragment: DialogFragment, done: () -> Unit) = setup(fragment, false, null, done)

    /**
     * The four landscape variants are identical, each passing landscape true with the given
     * animation style.
     */
    fun setupLandscapeDialog(fragment: DialogFragment, animationStyle: Int?, done: () -> Unit) = setup(fragment, true, animationStyle, done)
    fun setLandscapeDialogStyle(fragment: DialogFragment, animationStyle: Int?, done: () -> Unit) = setup(fragment, true, animationStyle, done)
    fun setLandscapeAnimation(fragment: DialogFragment, animationStyle: Int?, done: () -> Unit) = setup(fragment, true, animationStyle, done)
    fun applyLandscapeAnimation(fragment: DialogFragment, animationStyle: Int?, done: () -> Unit) = setup(fragment, true, animationStyle, done)
}
