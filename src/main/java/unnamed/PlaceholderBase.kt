/*
 * Subclasses ParentAdapter without adding or overriding any behavior.
 */
package unnamed

open class PlaceholderBase : ParentAdapter()
