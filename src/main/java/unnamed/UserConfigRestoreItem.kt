/*
 * Carries what is needed to restore one panel item: its panel, its action type, and effect,
 * filter, operation and topic details that matter only for some item types. Two items are equal
 * exactly when all eight fields are equal.
 */
package unnamed

import tv.athena.live.beauty.core.api.PanelItemActionType
import tv.athena.live.beauty.core.api.PanelItemPanelType

/** 面板配置Item恢复数据类 */
class UserConfigRestoreItem(
    /* 表示Item所在的面板 */
    val panelType: PanelItemPanelType,
    /* 表示Item的类型，应用参数到SDK还是应用到面板 */
    val actionType: PanelItemActionType,
    /* 如果是特效Item为特效Id，其余类型可以随意传 */
    val effectId: Int?,
    /* 如果是特效Item为特效Name，其余类型可以随意传 */
    val effectName: String?,
    /* 如果是特效Item为特效分组Id，其余类型可以随意传 */
    val groupBid: String?,
    /* 如果是滤镜Item为滤镜Type，其余类型可以随意传 */
    val filterType: String?,
    val operationType: Int?,
    /* 预设项名称 */
    val topicName: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserConfigRestoreItem) return false

        if (panelType != other.panelType) return false
        if (actionType != other.actionType) return false
        if (effectId != other.effectId) return false
        if (effectName != other.effectName) return false
        if (groupBid != other.groupBid) return false
        if (filterType != other.filterType) return false
        if (operationType != other.operationType) return false
        if (topicName != other.topicName) return false

        return true
    }

    /**
     * Folds the same eight fields as `equals`, counting nulls as 0, and multiplies the result by
     * 31 once more at the end.
     */
    override fun hashCode(): Int {
        var result = panelType.hashCode()
        result = 31 * result + actionType.hashCode()
        result = 31 * result + (effectId?.hashCode() ?: 0)
        result = 31 * result + (effectName?.hashCode() ?: 0)
        result = 31 * result + (groupBid?.hashCode() ?: 0)
        result = 31 * result + (filterType?.hashCode() ?: 0)
        result = 31 * result + (operationType?.hashCode() ?: 0)
        result = 31 * result + (topicName?.hashCode() ?: 0)
        return 31 * result
    }

    /**
     * The text is labelled "UserConfigRestoreItemContext" and always ends with
     * `isEmptyItem=false`.
     */
    override fun toString(): String {
        return "UserConfigRestoreItemContext(panelType=$panelType, actionType=$actionType, " +
                "effectId=$effectId, effectName=$effectName, groupBid=$groupBid, " +
                "filterType=$filterType, operationType=$operationType, topicName=$topicName, " +
                "isEmptyItem=false)"
    }
}
