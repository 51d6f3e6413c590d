/*
 * Drives a color row's selection marker from the panel's color option flow.
 */
package tv.athena.live.beauty.ui.matting.view.list

import tv.athena.live.beauty.ui.matting.model.greenmatting.AbstractGreenMattingSettingItem

internal suspend fun bindColorState(
    holder: GreenMattingSettingViewHolder,
    item: AbstractGreenMattingSettingItem
) {
    // Reads the panel model once, and binds nothing if it or its color option flow is null.
    val matting = holder.viewModel?.greenMattingPanelModel?.value ?: return
    matting.colorOptType?.collect(GreenMattingColorCollector(item, holder))
}
