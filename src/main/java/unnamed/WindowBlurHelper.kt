/*
 * Blurs what lies behind a dialog window (Android 12 and later, when cross-window blur is on).
 */
package unnamed

import android.os.Build
import android.view.WindowManager

object WindowBlurHelper {
    private const val BLUR_RADIUS_DP = 20

    fun applyBlurBehind(params: WindowManager.LayoutParams) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            params.blurBehindRadius = DisplayUtils.dpToPxInt(BLUR_RADIUS_DP)
        }
    }
}
