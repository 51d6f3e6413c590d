/*
 * A base class; each subclass supplies the abstract pattern property.
 */
package unnamed

import kshark.ReferencePattern
import shark.ReferencePattern

/**
 * Supplies a [ReferencePattern].
 */
abstract class ReferencePatternProvider {
  abstract val pattern: ReferencePattern
}
