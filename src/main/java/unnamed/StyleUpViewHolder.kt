/*
 * A row of the style-up effect list. It holds the beauty manager the adapter was given, with the
 * manager's image loader and resource adapter read once at construction (null without a manager);
 * StyleUpEffectAdapter binds the row's views itself.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.core.api.IImageLoadProvider

class StyleUpViewHolder(itemView: View, val manager: BeautyManager?) : RecyclerView.ViewHolder(itemView) {
    val imageLoader: IImageLoadProvider? = manager?.store?.imageLoadProvider
    val resources: BeautyResourceAdapter? = manager?.store?.resourceAdapter
}
