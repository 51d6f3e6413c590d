/*
 * Holds one item restored from user configuration. It has the click context's fields except the
 * empty-item flag, and equality and hashing cover all eight fields by hand.
 */
package tv.athena.live.beauty.core.api

class UserConfigRestoreItemContext(
    val panelType: PanelItemPanelType,
    val actionType: PanelItemActionType,
    val effectId: Int?,
    val effectName: String?,
    val groupBid: String?,
    val filterType: String?,
    val operationType: Int?,
    val topicName: String?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserConfigRestoreItemContext) return false
        // Only another instance of this class can be equal. A click context with the same values
        // is not equal.
        return panelType == other.panelType &&
                actionType == other.actionType &&
                effectId == other.effectId &&
                effectName == other.effectName &&
                groupBid == other.groupBid &&
                filterType == other.filterType &&
                operationType == other.operationType &&
                topicName == other.topicName
    }

    override fun hashCode(): Int {
        var result = panelType.hashCode()
        result = 31 * result + actionType.hashCode()
        result = 31 * result + (effectId?.hashCode() ?: 0)
        result = 31 * result + (effectName?.hashCode() ?: 0)
        result = 31 * result + (groupBid?.hashCode() ?: 0)
        result = 31 * result + (filterType?.hashCode() ?: 0)
        result = 31 * result + (operationType?.hashCode() ?: 0)
        result = 31 * result + (topicName?.hashCode() ?: 0)
        // The last multiply by 31 adds nothing, the same step as a false empty-item flag in the
        // click context, so equal values hash alike in both types.
        return 31 * result
    }

    /**
     * The text always reports isEmptyItem=false because the class has no such field.
     */
    override fun toString(): String =
        "UserConfigRestoreItemContext(panelType=$panelType, actionType=$actionType, " +
                "effectId=$effectId, effectName=$effectName, groupBid=$groupBid, " +
                "filterType=$filterType, operationType=$operationType, topicName=$topicName, " +
                "isEmptyItem=false)"
}
