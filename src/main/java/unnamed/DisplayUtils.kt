/*
 * Converts dp values to pixels with the system display metrics; the integer variant truncates the
 * float result.
 */
package unnamed

import android.content.res.Resources
import android.util.TypedValue

object DisplayUtils {

    fun dpToPx(dp: Int): Float {
        val r: Resources = Resources.getSystem()
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), r.displayMetrics)
        return px
    }

    fun dpToPxInt(dp: Int): Int {
        return dpToPx(dp).toInt()
    }

    /** Height of the device screen in pixels, from the system display metrics. */
    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
}
