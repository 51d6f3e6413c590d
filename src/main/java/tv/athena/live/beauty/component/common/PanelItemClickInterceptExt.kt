/*
 * Routes beauty panel item clicks to an optional interceptor held in the context's arguments and
 * returns its Boolean answer. interceptIfMemberRights consults the interceptor only for
 * member-rights effects; a null or other effect returns true without a call.
 */
package tv.athena.live.beauty.component.common

import tv.athena.live.beauty.core.api.PanelItemActionType
import tv.athena.live.beauty.core.api.PanelItemClickContext
import tv.athena.live.beauty.core.api.PanelItemPanelType
import tv.athena.live.beauty.core.tempdata.ServerEffect

internal suspend fun BeautyComponentContext?.interceptIfMemberRights(
    panelType: PanelItemPanelType,
    actionType: PanelItemActionType,
    effect: ServerEffect?,
    groupBid: String? = null,
    isEmptyItem: Boolean = false,
): Boolean {
    if (effect?.isMemberRightsEffect() == true) {
        // An explicit groupBid takes precedence over the effect's own, and a null effect sends
        // null for every effect field.
        return dispatchPanelItemClick(panelType, actionType, effect, groupBid, isEmptyItem)
    }
    return true
}

internal suspend fun BeautyComponentContext?.dispatchPanelItemClick(
    panelType: PanelItemPanelType,
    actionType: PanelItemActionType,
    effect: ServerEffect?,
    groupBid: String?,
    isEmptyItem: Boolean,
): Boolean {
    // A null context, arguments or interceptor gives true, the same result as the interceptor
    // returning true.
    return this?.arguments?.panelItemClickInterceptor?.onPanelItemClick(
        PanelItemClickContext(
            panelType,
            actionType,
            effect?.id,
            effect?.name,
            groupBid ?: effect?.groupBid,
            effect?.filterType,
            effect?.operationType,
            effect?.topicName,
            isEmptyItem
        )
    ) ?: return true
}
