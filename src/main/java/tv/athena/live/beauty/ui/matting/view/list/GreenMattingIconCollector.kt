/*
 * Swaps the row's icon between the selected and plain bundled drawables on each emitted flag.
 * bindGreenMattingIcon feeds it whether green matting is on with a color chosen.
 */
package tv.athena.live.beauty.ui.matting.view.list

import android.widget.ImageView
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.R

internal class GreenMattingIconCollector(
    val holder: GreenMattingSettingViewHolder
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (value) {
            holder.view.findViewById<ImageView>(R.id.ent_green_matting_icon)
                .setImageResource(R.drawable.icon_room_greenscreen_tools_selected)
        } else {
            holder.view.findViewById<ImageView>(R.id.ent_green_matting_icon)
                .setImageResource(R.drawable.icon_room_greenscreen_tools)
        }
    }
}
