/*
 * Clips a panel to a rectangle with rounded corners.
 */
package unnamed

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

class RoundOutlineProvider(private val radiusDp: Int = 12) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, DisplayUtils.dpToPx(radiusDp))
    }
}
