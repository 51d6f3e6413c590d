/*
 * Row holder of the style-up effect list: keeps the beauty manager the adapter was given, and the
 * image loader and resource adapter taken from its store (all null without a manager).
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.core.api.IImageLoadProvider

class StyleUpViewHolder(itemView: View, val manager: BeautyManager?) : RecyclerView.ViewHolder(itemView) {
    val imageLoader: IImageLoadProvider? = manager?.store?.getImageLoadProvider()
    val resources: ResourceAdapter2? = manager?.store?.getResourceAdapter()
}
