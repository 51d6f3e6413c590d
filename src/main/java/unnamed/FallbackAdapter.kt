/*
 * Subclasses ParentAdapter through its no-argument constructor, adding no members of its own.
 */
package unnamed

class FallbackAdapter : ParentAdapter()
