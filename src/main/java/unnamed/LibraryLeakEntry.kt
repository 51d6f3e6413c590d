/*
 * Pairs a shark ReferencePattern with a description and an exclusion check. Entries are equal by
 * value across all three fields.
 */
package unnamed

import shark.ReferencePattern

class LibraryLeakEntry(
    override val pattern: ReferencePattern,
    internal val description: String,
    private val exclusionCheck: LibraryLeakExclusionCheck
) : ReferencePatternProvider() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LibraryLeakEntry) return false
        if (pattern != other.pattern) return false
        if (description != other.description) return false
        if (exclusionCheck != other.exclusionCheck) return false
        return true
    }

    /**
     * The hash combines the same three fields as equals, using a factor of 31, so entries that are
     * equal also hash alike.
     */
    override fun hashCode(): Int {
        var result = pattern.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + exclusionCheck.hashCode()
        return result
    }

    /**
     * Only the pattern is printed, so two entries that differ only in description or check print
     * identically.
     */
    override fun toString(): String = "library leak: $pattern"
}
