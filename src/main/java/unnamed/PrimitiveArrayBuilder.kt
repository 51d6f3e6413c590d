/*
 * Pairs a covariant read-only value with an internal position that advance increments by exactly
 * one.
 */
package unnamed

/**
 * Holds a value together with a mutable position.
 */
@PublishedApi
internal abstract class PrimitiveArrayBuilder<out T> {
    public abstract val value: T
    internal abstract var position: Int
    public companion object {
        @JvmStatic
        internal fun PrimitiveArrayBuilder<*>.advance() {
            position += 1
        }
    }
}
