/*
 * Decides whether a beauty panel item click may go ahead. handleMemberRights lets effects that
 * aren't member-rights through at once and sends member-rights ones to dispatchPanelItemClick.
 * That function builds a PanelItemClickContext from the effect and returns the configured
 * panelItemClickInterceptor's answer. A null manager or missing interceptor returns true.
 */
package unnamed

import tv.athena.live.beauty.core.api.PanelItemActionType
import tv.athena.live.beauty.core.api.PanelItemPanelType
import tv.athena.live.beauty.core.tempdata.ServerEffect

suspend fun BeautyManager?.handleMemberRights(
    panelType: PanelItemPanelType,
    actionType: PanelItemActionType,
    effect: ServerEffect?,
    parentGroupBid: String? = null,
    isEmptyItem: Boolean = false,
): Boolean {
    // A null effect compares unequal to true, so it is let through without asking the interceptor.
    val needInterceptor = effect?.isMemberRightsEffect() == true
    if (!needInterceptor) return true
    return this.dispatchPanelItemClick(
        panelType = panelType,
        actionType = actionType,
        effect = effect,
        parentGroupBid = parentGroupBid,
        isEmptyItem = isEmptyItem,
    )
}

suspend fun BeautyManager?.dispatchPanelItemClick(
    panelType: PanelItemPanelType,
    actionType: PanelItemActionType,
    effect: ServerEffect?,
    parentGroupBid: String? = null,
    isEmptyItem: Boolean = false,
): Boolean {
    // 管理器为空或者没有配置拦截器，默认放行
    val interceptor = this?.config?.panelItemClickInterceptor ?: return true
    // parentGroupBid, when given, overrides the effect's own groupBid; a null effect leaves all
    // effect fields null.
    val context = PanelItemClickContext(
        panelType = panelType,
        actionType = actionType,
        effectId = effect?.id,
        effectName = effect?.name,
        groupBid = parentGroupBid ?: effect?.groupBid,
        filterType = effect?.filterType,
        operationType = effect?.operationType,
        topicName = effect?.topicName,
        isEmptyItem = isEmptyItem,
    )
    return interceptor.onPanelItemClick(context)
}
