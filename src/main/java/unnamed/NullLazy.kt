/*
 * Provides a Lazy that always reports itself initialized and always yields null.
 */
package unnamed

internal class NullLazy : Lazy<Any?> {
    public override val isInitialized: Boolean
        get() = true

    public override fun getValue(): Any? = null
}
