/*
 * Loads the row's icon from a URL on each emitted flag, picking the item's selected icon URL when
 * true and its plain icon URL otherwise.
 */
package tv.athena.live.beauty.ui.matting.view.list

import android.widget.ImageView
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.R
import tv.athena.live.beauty.ui.matting.model.greenmatting.AbstractGreenMattingSettingItem

internal class GreenMattingIconLoader(
    private val item: AbstractGreenMattingSettingItem,
    private val holder: GreenMattingSettingViewHolder
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // No load happens when the holder has no image loader.
        holder.imageLoader?.load(
            if (value) item.selectedIconUrl else item.iconUrl,
            holder.view.findViewById<ImageView>(R.id.ent_green_matting_icon)
        )
    }
}
