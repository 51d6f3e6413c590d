/*
 * A Lazy whose value is supplied up front, so isInitialized always reports true.
 */
package unnamed

class ConstantLazy<T>(
    override val value: T,
) : Lazy<T> {
    override fun isInitialized(): Boolean = true
}
