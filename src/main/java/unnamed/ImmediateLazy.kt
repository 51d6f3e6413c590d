/*
 * A Lazy that always reports itself initialized and yields null.
 */
package unnamed

class ImmediateLazy : Lazy<Any?> {
    override val value: Any?
        get() = null

    override fun isInitialized(): Boolean = true
}
