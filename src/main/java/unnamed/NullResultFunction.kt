/*
 * A zero-argument function object whose invoke returns null on every call.
 */
package unnamed

/**
 * A function that always returns null.
 */
internal class NullResultFunction : () -> Any? {
    override fun invoke(): Any? {
        return null
    }
}
