/*
 * Supplies a Lazy that reports itself as already initialized and whose value is always null.
 */
package unnamed

import kotlin.Lazy

class NullLazy7 : Lazy<Nothing?> {
    override fun isInitialized(): Boolean = true
    override val value: Nothing? = null
}
