/*
 * A plain drawable with all four corners rounded and one fill colour, used as a view background.
 */
package tv.athena.live.beauty.ui.business.utils

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/**
 * @param radius corner radius in pixels
 * @param color fill colour
 */
fun roundedBackground(radius: Int, color: Int): Drawable {
    return GradientDrawable().apply {
        cornerRadius = radius.toFloat()
        setColor(color)
    }
}
