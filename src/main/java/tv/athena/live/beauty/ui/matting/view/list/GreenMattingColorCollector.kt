/*
 * Keeps a color row's selection marker in step with the chosen color option. Each emitted option
 * is compared with the row's own color type, and the marker is shown on a match and hidden
 * otherwise.
 */
package tv.athena.live.beauty.ui.matting.view.list

import android.view.View
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.matting.data.ColorOptType
import tv.athena.live.beauty.ui.matting.model.greenmatting.AbstractGreenMattingSettingItem
import tv.athena.live.beauty.ui.matting.model.greenmatting.GreenMattingColorItem
import tv.athena.live.beauty.ui.newui.utils.hideView
import tv.athena.live.beauty.ui.newui.utils.showView

internal class GreenMattingColorCollector(
    private val item: AbstractGreenMattingSettingItem,
    val holder: GreenMattingSettingViewHolder
) : FlowCollector<ColorOptType?> {

    override suspend fun emit(value: ColorOptType?) {
        // The cast throws unless the row's item is a GreenMattingColorItem, and a null emission
        // matches only when colorType is also null.
        if (value == (item as GreenMattingColorItem).colorType) {
            holder.view.findViewById<View>(R.id.ent_green_matting_selected).showView()
        } else {
            holder.view.findViewById<View>(R.id.ent_green_matting_selected).hideView()
        }
    }
}
