/*
 * A Lazy that is always initialized and always yields null.
 */
package unnamed

internal class NullLazy4 : Lazy<Nothing?> {
    override val value: Nothing? = null
    override fun isInitialized(): Boolean = true
}
