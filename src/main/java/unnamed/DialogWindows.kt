/*
 * Window setups of the app's dialog fragments: full screen, anchored at the bottom, or landscape
 * for a page that asks for it over a portrait-fixed activity. The block may adjust the attributes.
 */
package unnamed

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.WindowManager
import androidx.fragment.app.DialogFragment

fun DialogFragment.applyFullScreenWindow(block: (WindowManager.LayoutParams) -> Unit = {}) =
    applyWindow(WindowManager.LayoutParams.MATCH_PARENT, Gravity.CENTER, block)

fun DialogFragment.applyBottomWindow(block: (WindowManager.LayoutParams) -> Unit = {}) =
    applyWindow(WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, block)

fun DialogFragment.setLandscape() {
    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    applyFullScreenWindow()
}

private fun DialogFragment.applyWindow(height: Int, gravity: Int, block: (WindowManager.LayoutParams) -> Unit) {
    val window = dialog?.window ?: return
    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    window.attributes = window.attributes.also {
        it.width = WindowManager.LayoutParams.MATCH_PARENT
        it.height = height
        it.gravity = gravity
        block(it)
    }
}
