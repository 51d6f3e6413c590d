/*
 * Carries one panel item click: the panel and action kinds, optional effect, filter, group,
 * operation and topic values, and whether the item was empty. Equality, hashing and text form are
 * written out by hand over all nine fields, as a data class would do.
 */
package tv.athena.live.beauty.core.api

class PanelItemClickContext(
    val panelType: PanelItemPanelType,
    val actionType: PanelItemActionType,
    val effectId: Int?,
    val effectName: String?,
    val groupBid: String?,
    val filterType: String?,
    val operationType: Int?,
    val topicName: String?,
    val isEmptyItem: Boolean
) {
    /**
     * Equal only when every field matches, with two nulls counting as a match; any other type is
     * never equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PanelItemClickContext) return false
        if (panelType != other.panelType) return false
        if (actionType != other.actionType) return false
        if (effectId != other.effectId) return false
        if (effectName != other.effectName) return false
        if (groupBid != other.groupBid) return false
        if (filterType != other.filterType) return false
        if (operationType != other.operationType) return false
        if (topicName != other.topicName) return false
        if (isEmptyItem != other.isEmptyItem) return false
        return true
    }

    override fun hashCode(): Int {
        var result = panelType.hashCode()
        result = 31 * result + actionType.hashCode()
        // A null optional field adds 0, the same as a value whose hash is 0.
        result = 31 * result + (effectId?.hashCode() ?: 0)
        result = 31 * result + (effectName?.hashCode() ?: 0)
        result = 31 * result + (groupBid?.hashCode() ?: 0)
        result = 31 * result + (filterType?.hashCode() ?: 0)
        result = 31 * result + (operationType?.hashCode() ?: 0)
        result = 31 * result + (topicName?.hashCode() ?: 0)
        // Adds 1 when true and 0 when false, so two contexts that differ only in this flag have
        // hashes exactly 1 apart.
        result = 31 * result + (if (isEmptyItem) 1 else 0)
        return result
    }

    override fun toString(): String =
        "PanelItemClickContext(panelType=$panelType, actionType=$actionType, effectId=$effectId, " +
            "effectName=$effectName, groupBid=$groupBid, filterType=$filterType, " +
            "operationType=$operationType, topicName=$topicName, isEmptyItem=$isEmptyItem)"
}
