/*
 * RecyclerView holder that, once built, takes a resource adapter and an image loader from the
 * callbacks' store.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.core.api.IImageLoadProvider

class ResourceViewHolder(itemView: View, @JvmField val callbacks: BeautyManager?) :
        RecyclerView.ViewHolder(itemView) {
    @JvmField
    val resourceAdapter: BeautyResourceAdapter?
    @JvmField
    val imageLoader: IImageLoadProvider?

    init {
        // If callbacks or its store is null, both fields stay null for the holder's whole life.
        val beautyStore = callbacks?.store
        resourceAdapter = beautyStore?.getResourceAdapter()
        imageLoader = beautyStore?.getImageLoadProvider()
    }

    companion object {
        const val VIEW_TYPE = 0
    }
}
