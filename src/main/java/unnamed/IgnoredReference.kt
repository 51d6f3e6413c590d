/*
 * Wraps a kshark ReferencePattern as an ignored reference and gives it a readable toString.
 */
package unnamed

import kshark.ReferencePattern

/**
 * A reference pattern that should be ignored.
 */
class IgnoredReference(private val pattern: ReferencePattern) : ReferencePatternProvider() {

  override fun getPattern(): ReferencePattern = pattern

  override fun toString() = "ignored ref: $pattern"
}
