/*
 * Binds a group header row of the face-adjust list (FaceAdjustListAdapter view type 1): the skin
 * or intelligent-shape GroupItem, or a topic group's TopicGroupItem, shown by its title.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.athena.live.beauty.R

class TopicViewHolder(itemView: View, callback: BeautyManager?) : BaseEffectViewHolder(itemView, callback) {

    companion object {
        const val viewType = 1
    }

    object Factory {
        fun create(parent: ViewGroup, callback: BeautyManager?): TopicViewHolder {
            val itemView: View = CommonHelpers.inflateView(parent, R.layout.item_effect_list_topic_layout, parent, false)
            return TopicViewHolder(itemView, callback)
        }
    }

    override fun bindItem(effectListItem: EffectListItem) {
        val nameView = itemView.findViewById<TextView>(R.id.tv_name) ?: return
        when (effectListItem) {
            is EffectListItem.GroupItem -> nameView.text = effectListItem.title
            is EffectListItem.TopicGroupItem -> nameView.text = effectListItem.title
            else -> {}
        }
    }
}
