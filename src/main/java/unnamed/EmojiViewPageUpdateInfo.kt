/*
 * Holds one mutable group id and compares by it alone. Two instances are equal when their groupBid
 * values match, both null included, and a null id hashes to 0.
 */
package unnamed

class EmojiViewPageUpdateInfo {

    var groupBid: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EmojiViewPageUpdateInfo) return false

        if (groupBid != other.groupBid) return false
        return true
    }

    override fun hashCode(): Int {
        return groupBid?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "EmojiViewPageUpdateInfo(groupBid=$groupBid)"
    }
}
