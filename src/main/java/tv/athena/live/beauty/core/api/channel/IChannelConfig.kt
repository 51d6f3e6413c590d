/*
 * Read-only configuration contract. Implementers supply values for panel tabs and layout, title
 * and tip visibility, shape options, hosts and camera zoom. The interface itself holds no state or
 * logic. Most switches are typed Int, except the Boolean touch-consume and zoom flags.
 */
package tv.athena.live.beauty.core.api.channel

import unnamed.BeautyItemTitleShowMode

interface IChannelConfig {

    val beautyEffectPanelTabsSort: String

    /**
     * A plain Int with no range set here, so callers must check it against the sorted tab list.
     */
    val beautyEffectPanelDefaultIndex: Int

    val filterListGravity: Int

    val styleUpListGravity: Int

    val hiddenFilterTitle: Int

    val hiddenStyleUpTitle: Int

    val hiddenAllBubbleTip: Int

    val hiddenShapeSectionName: Int

    val bzPreviewTouchEventConsume: Boolean

    val beautyItemTitleShowMode: BeautyItemTitleShowMode

    val defaultExpendFaceList: Int

    val ignoreBodySlimTip: Int

    val disableIntelligentShape: Int

    val intelligentGuideNeedAwaitBiz: Int

    val testHost: String

    val productHost: String

    val enableCameraZoomFunc: Boolean

}
