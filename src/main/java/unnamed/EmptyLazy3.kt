/*
 * Lazy that always reports initialized and always yields null.
 */
package unnamed

class EmptyLazy : Lazy<Nothing?> {
    override val value: Nothing?
        get() = null
    override fun isInitialized(): Boolean = true
}
