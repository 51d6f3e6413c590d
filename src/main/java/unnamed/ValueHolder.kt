/*
 * Wraps a single read-only value, which may be null.
 */
package unnamed

class ValueHolder(val value: Any?)
