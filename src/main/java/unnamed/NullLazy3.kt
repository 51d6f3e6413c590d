/*
 * A Lazy that always reports itself initialized and always yields null.
 */
package unnamed

class NullLazy3 : Lazy<Any?> {
    override val value: Any?
        get() = null

    override fun isInitialized(): Boolean = true
}
