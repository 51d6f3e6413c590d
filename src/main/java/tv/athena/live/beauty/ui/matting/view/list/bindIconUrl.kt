/*
 * Loads a row's icon by URL by combining the panel's switch flow with the row's own selected flow.
 */
package tv.athena.live.beauty.ui.matting.view.list

import kotlinx.coroutines.flow.combine
import tv.athena.live.beauty.ui.matting.model.greenmatting.AbstractGreenMattingSettingItem
import tv.athena.live.beauty.ui.matting.model.greenmatting.GreenMattingCommonItem

internal suspend fun bindIconUrl(
    holder: GreenMattingSettingViewHolder,
    item: AbstractGreenMattingSettingItem
) {
    // Nothing is bound without a panel model, and the cast throws unless the item is a
    // GreenMattingCommonItem.
    holder.viewModel?.greenMattingPanelModel?.value?.let { value ->
        value.switchInfo.combine((item as GreenMattingCommonItem).selected, ::isSwitchOn)
            .collect(GreenMattingIconLoader(item, holder))
    }
}
