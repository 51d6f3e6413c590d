/*
 * A RecyclerView holder that reads its image loader, timer helper and UI config from the beauty
 * manager when it is created. Each of these is null when the manager or its store is null.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.core.api.IImageLoadProvider

class GestureEffectViewHolder(
    itemView: View,
    beautyManager: BeautyManager?
) : RecyclerView.ViewHolder(itemView) {
    val imageLoadProvider: IImageLoadProvider? = beautyManager?.store?.getImageLoadProvider()
    val zoneInfo = beautyManager?.store?.getTimerHelper()
    val extraData = beautyManager?.provider

    companion object {
        const val VIEW_TYPE = 0
    }
}
