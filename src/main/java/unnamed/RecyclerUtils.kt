/*
 * Shows a list image in full colour when its item is usable and grey when it is not.
 */
package unnamed

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.widget.ImageView

object RecyclerUtils {
    @JvmStatic
    fun setGrayscale(view: ImageView?, colored: Boolean) {
        view ?: return
        view.colorFilter = if (colored) null else ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })
    }
}
