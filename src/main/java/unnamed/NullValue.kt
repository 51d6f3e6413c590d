/*
 * Lazy that always reports itself initialized and whose value is always null.
 */
package unnamed

internal class NullValue : Lazy<Any?> {
    override val value: Any?
        get() = null

    override fun isInitialized() = true
}
