/*
 * Drives the row's bundled icon from the panel's switch and color option flows combined.
 */
package tv.athena.live.beauty.ui.matting.view.list

import kotlinx.coroutines.flow.combine

internal suspend fun bindGreenMattingIcon(
    holder: GreenMattingSettingViewHolder
) {
    val matting = holder.viewModel?.greenMattingPanelModel?.value ?: return
    // combine waits for both flows to emit before the first update.
    return matting.switchInfo
        .combine(matting.colorOptType, ::isGreenMattingEnabled)
        .collect(GreenMattingIconCollector(holder))
}
