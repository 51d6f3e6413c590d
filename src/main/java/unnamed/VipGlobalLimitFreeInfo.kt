/*
 * A value holder for a VIP limited-free offer, with hand-written equality, hashing and text over
 * its action id, end time, remaining seconds, end time text and enabled flag.
 */
package unnamed

class VipGlobalLimitFreeInfo(
    val actionId: Int,
    val endTime: Long,
    val leftSeconds: Long,
    val endTimeText: String,
    val enabled: Boolean
) {
    /**
     * Fills in zeros, empty text and false, so any two instances built this way are equal.
     */
    constructor() : this(0, 0L, 0L, "", false)

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is VipGlobalLimitFreeInfo) {
            return false
        }
        return actionId == other.actionId &&
            enabled == other.enabled &&
            endTime == other.endTime &&
            endTimeText == other.endTimeText &&
            leftSeconds == other.leftSeconds
    }

    /**
     * Folds the same five fields that equals compares with the usual multiply-by-31 step, so equal
     * objects hash alike.
     */
    override fun hashCode(): Int {
        var result = actionId.hashCode()
        result = 31 * result + enabled.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + endTimeText.hashCode()
        result = 31 * result + leftSeconds.hashCode()
        return result
    }

    override fun toString(): String {
        return "VipGlobalLimitFreeInfo(actionId=$actionId, enabled=$enabled, endTime=$endTime, " +
            "endTimeText=$endTimeText, leftSeconds=$leftSeconds)"
    }
}
