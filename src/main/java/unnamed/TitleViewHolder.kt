/*
 * Binds the title row of the face-adjust list (FaceAdjustListAdapter view type 0): the shared
 * TopicGroupTitleItem at position 0, or a face row, shown by name with its selection state.
 */
package unnamed

import android.view.View
import tv.athena.live.beauty.R
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.FaceEffectItemView

class TitleViewHolder(itemView: View, callback: BeautyManager?) : BaseEffectViewHolder(itemView, callback) {

    companion object {
        const val viewType = 0
    }

    private val resourceAdapter = callback?.store?.resourceAdapter

    override fun bindItem(effectListItem: EffectListItem) {
        val itemView = itemView.findViewById<FaceEffectItemView>(R.id.dyf_beauty_effect_list_item_icon) ?: return
        when (effectListItem) {
            is EffectListItem.TopicGroupTitleItem -> {
                itemView.name = effectListItem.title
                itemView.updateSelectedState(resourceAdapter, effectListItem.isSelected)
            }
            is EffectListItem.FaceEffectItem -> {
                itemView.name = effectListItem.effect.name
                itemView.updateSelectedState(resourceAdapter, effectListItem.isSelected)
            }
            else -> {}
        }
    }
}
