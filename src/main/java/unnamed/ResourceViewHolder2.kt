/*
 * Holds a resource item view and, when a BeautyManager with a store is given, that store's image
 * loader; otherwise imageLoader is null.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.core.api.IImageLoadProvider

class ResourceViewHolder(itemView: View, beautyManager: BeautyManager?) : RecyclerView.ViewHolder(itemView) {

    val imageLoader: IImageLoadProvider? = beautyManager?.store?.getImageLoadProvider()

    companion object {
        internal const val VIEW_TYPE = 0
    }

}
