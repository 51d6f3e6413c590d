/*
 * Shows the row's selection marker on each true emission and hides it on false. bindTopicState
 * feeds it whether green matting is on and the row's effect is the selected topic.
 */
package tv.athena.live.beauty.ui.matting.view.list

import android.view.View
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.R
import tv.athena.live.beauty.ui.newui.utils.hideView
import tv.athena.live.beauty.ui.newui.utils.showView

internal class GreenMattingTopicCollector(
    val holder: GreenMattingSettingViewHolder
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (value) {
            holder.view.findViewById<View>(R.id.ent_green_matting_selected).showView()
        } else {
            holder.view.findViewById<View>(R.id.ent_green_matting_selected).hideView()
        }
    }
}
