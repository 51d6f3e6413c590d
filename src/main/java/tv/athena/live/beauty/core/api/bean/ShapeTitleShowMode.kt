package tv.athena.live.beauty.core.api.bean

import android.text.TextUtils

/**
 * How the shape item titles are laid out.
 */
sealed class ShapeTitleShowMode {
    object WrapContent : ShapeTitleShowMode()

    class Ellipsize(val ellipsize: TextUtils.TruncateAt, val maxLines: Int) : ShapeTitleShowMode()
}
