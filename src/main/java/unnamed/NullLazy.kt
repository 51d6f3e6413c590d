/*
 * Provides a Lazy that always reports itself initialized and always yields null.
 */
package unnamed

internal class NullLazy : Lazy<Any?> {
    override val value: Any? get() = null

    override fun isInitialized(): Boolean = true
}
