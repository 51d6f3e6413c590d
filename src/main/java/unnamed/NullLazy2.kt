/*
 * A Lazy that always reports itself initialized and always yields null.
 */
package unnamed

import kotlin.Lazy

class NullLazy2 : Lazy<Any?> {
    override val value: Any? get() = null
    override fun isInitialized(): Boolean = true
}
