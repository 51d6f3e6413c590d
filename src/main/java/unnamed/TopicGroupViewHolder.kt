/*
 * Binds the header row of a topic group in an effect list. The factory picks one of two layouts by
 * the new-style flag, and bindItem fills in or hides the group name.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.R

class TopicGroupViewHolder(
    itemView: View,
    callback: BeautyManager?
) : BaseEffectViewHolder(itemView, callback) {

    companion object {
        const val viewType = 0
    }

    object TopicGroupViewHolderFactory {
        fun create(parent: ViewGroup, callback: BeautyManager?): TopicGroupViewHolder {
            val layout = if (commonSingleService().isNewStyle()) {
                R.layout.item_effect_list_topic_layout_1
            } else  {
                R.layout.item_effect_list_topic_layout
            }
            val itemView: View = CommonHelpers.inflateView(parent, layout, parent, false)
            return TopicGroupViewHolder(itemView, callback)
        }
    }

    override fun bindItem(item: EffectListItem) {
        // Other item kinds are ignored, leaving the view as it was bound before.
        if (item is EffectListItem.TopicGroupItem) {
            itemView.tag = "TopicGroupViewHolder"
            val mNameTV = itemView.findViewById<TextView>(R.id.tv_name)
            // The name is hidden only in the old style with hiddenTopicGroupName set. The empty
            // view, if present, is then given a 38dp height to keep spacing.
            if (callback?.config?.hiddenTopicGroupName == true && !commonSingleService().isNewStyle()) {
                DialogUtils.hide(mNameTV)
                val emptyView = itemView.findViewById<View>(R.id.empty_view)
                if (emptyView != null) {
                    val params = emptyView.layoutParams
                    params.height = DialogUtils.dpIntToPx(38)
                    emptyView.layoutParams = params
                }
            } else {
                // Shown explicitly because a recycled holder may have hidden it on an earlier
                // bind.
                DialogUtils.show(mNameTV)
                mNameTV.text = item.title
            }

        }
    }
}
