/*
 * RecyclerView holder for a matting item that keeps the scope and matting component, and fetches
 * an image loader once at construction, which is null when the manager or its context is null.
 */
package unnamed

import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.component.matting.MattingComponent
import tv.athena.live.beauty.core.api.IImageLoadProvider

class MattingViewHolder(
    val scope: LifecycleCoroutineScope,
    beautyManager: BeautyManager?,
    val mattingComponent: MattingComponent?,
    val view: View
) : RecyclerView.ViewHolder(view) {
    companion object {
        const val DEFAULT_TYPE = 0
    }

    val imageLoader: IImageLoadProvider? = beautyManager?.store?.getImageLoadProvider()
}
