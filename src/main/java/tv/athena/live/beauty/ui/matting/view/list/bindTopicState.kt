/*
 * Drives a topic row's selection marker from the panel's switch flow combined with its selected
 * topic name flow.
 */
package tv.athena.live.beauty.ui.matting.view.list

import kotlinx.coroutines.flow.combine
import tv.athena.live.beauty.ui.matting.model.greenmatting.AbstractGreenMattingSettingItem

internal suspend fun bindTopicState(
    holder: GreenMattingSettingViewHolder,
    item: AbstractGreenMattingSettingItem
) {
    val matting = holder.viewModel?.greenMattingPanelModel?.value ?: return
    // Each new value from either flow re-evaluates isTopicSelected for this row.
    return matting.switchInfo.combine(
        matting.selectedTopicName
    ) { switchInfo, topicName ->
        isTopicSelected(item, switchInfo, topicName)
    }.collect(GreenMattingTopicCollector(holder))
}
