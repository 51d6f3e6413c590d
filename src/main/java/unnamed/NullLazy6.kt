/*
 * A Lazy that always reports itself initialized and whose value is always null.
 */
package unnamed

class NullLazy6 : Lazy<Any?> {
    override val value: Any?
        get() = null

    override fun isInitialized(): Boolean {
        return true
    }
}
