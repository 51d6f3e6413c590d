/*
 * A Lazy that is always initialized and whose value is always null.
 */
package unnamed

class NullLazy5 : Lazy<Any?> {
    override val value: Any?
        get() = null

    override fun isInitialized() = true
}
