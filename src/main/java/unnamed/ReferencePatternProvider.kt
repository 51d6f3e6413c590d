/*
 * A base class; each subclass supplies the abstract pattern property.
 */
package unnamed

import shark.ReferencePattern

/**
 * Supplies a [ReferencePattern].
 */
abstract class ReferencePatternProvider {
  abstract val pattern: ReferencePattern
}
