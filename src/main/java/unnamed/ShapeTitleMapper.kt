/*
 * Turns the channel's beauty item title mode into the face item view's title mode: mode 1 cuts
 * the title at its end after the lines the extension names (one by default), any other mode lets
 * the title wrap. Answers are kept per mode object.
 */
package unnamed

import android.text.TextUtils
import tv.athena.live.beauty.core.api.bean.ShapeTitleShowMode

object ShapeTitleMapper {
    val cache = HashMap<BeautyItemTitleShowMode, ShapeTitleShowMode>()

    fun toShowMode(mode: BeautyItemTitleShowMode): ShapeTitleShowMode = synchronized(cache) {
        cache.getOrPut(mode) {
            if (mode.mode == 1) ShapeTitleShowMode.Ellipsize(TextUtils.TruncateAt.END, mode.extension?.toIntOrNull() ?: 1)
            else ShapeTitleShowMode.WrapContent
        }
    }
}
