/*
 * RecyclerView view holder that wraps an item view and carries a BottomBeautyTipUtil listener;
 * DEFAULT_VIEW_TYPE is 0.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.ui.newui.effect.bottom.BottomBeautyTipUtil

class AudioEffectViewHolder(newView : View,
                            val listener: BottomBeautyTipUtil
    )
    : RecyclerView.ViewHolder(newView) {
    companion object {
        const val DEFAULT_VIEW_TYPE = 0
    }
}
