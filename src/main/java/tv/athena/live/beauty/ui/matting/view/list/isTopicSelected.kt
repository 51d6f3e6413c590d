package tv.athena.live.beauty.ui.matting.view.list

import unnamed.GreenMattingSwitchInfo
import tv.athena.live.beauty.ui.matting.model.greenmatting.AbstractGreenMattingSettingItem
import tv.athena.live.beauty.ui.matting.model.greenmatting.GreenMattingCommonItem

/** True when the item's effect is the selected topic and green matting is switched on. */
internal suspend fun isTopicSelected(
    item: AbstractGreenMattingSettingItem,
    switchInfo: GreenMattingSwitchInfo?,
    topicName: String?
) = (item as GreenMattingCommonItem).serverEffect != null &&
        topicName == item.serverEffect?.topicName &&
        switchInfo?.isOn == true
