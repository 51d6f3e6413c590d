/*
 * Subclasses ParentAdapter without adding or overriding any behavior.
 */
package unnamed

class PlaceholderBase : ParentAdapter()
