/*
 * Holds a bubble's type and message, with equality and hashing over both fields.
 */
package unnamed

class EntryBubbleInfo(val type: String, val message: String) {

    override fun toString(): String {
        return "EntryBubbleInfo(type='$type', messgae='$message', expandJson=${null})"
    }

    override fun hashCode(): Int {
        // For type "a" (hash 97) and message "b" (hash 98): 31 * (31*97 + 98) = 96255.
        return 31 * (31 * type.hashCode() + message.hashCode()) + (0)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EntryBubbleInfo) return false

        if (type != other.type) return false
        if (message != other.message) return false

        return true
    }
}
