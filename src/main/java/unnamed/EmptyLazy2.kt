/*
 * A Lazy that always reports itself initialized and always yields null.
 */
package unnamed

internal class EmptyLazy2 : Lazy<Any?> {
    override val value: Any?
        get() = null

    override fun isInitialized(): Boolean {
        return true
    }
}
