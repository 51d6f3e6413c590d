/*
 * Inflates a layout with the inflater of the given view's context, under the names list adapters
 * use for it.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

object ViewInflateUtils {
    fun inflate(anchor: View, layoutId: Int, root: ViewGroup?, attachToRoot: Boolean): View =
        LayoutInflater.from(anchor.context).inflate(layoutId, root, attachToRoot)
}

fun ViewGroup.inflateView(layoutId: Int, root: ViewGroup?, attachToRoot: Boolean): View =
    ViewInflateUtils.inflate(this, layoutId, root, attachToRoot)

fun ViewGroup.inflate(layoutId: Int, root: ViewGroup?, attachToRoot: Boolean): View =
    ViewInflateUtils.inflate(this, layoutId, root, attachToRoot)

/** Full colour for a usable item, grey otherwise. */
fun ImageView.setGrayscale(colored: Boolean) = RecyclerUtils.setGrayscale(this, colored)
