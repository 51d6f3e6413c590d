/*
 * The adapter base that PlaceholderBase, ParentAdapterWrapper and NullCapabilityStub extend.
 */
package unnamed

open class ParentAdapter
