/*
 * Immutable revision and value pair compared by both parts, so the same value at another revision
 * is a different object for equals and hashCode.
 */
package unnamed

/**
 * 带修订版本的值
 */
internal class RevisionedValue<V>(
    val revision: Long,
    val value: V
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RevisionedValue<*>) return false
        if (revision != other.revision) return false
        if (value != other.value) return false
        return true
    }

    override fun hashCode(): Int {
        var result = revision.hashCode()
        // A null value hashes as 0.
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "RevisionedValue(revision=$revision, value=$value)"
    }
}
