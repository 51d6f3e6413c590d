/*
 * Lazy that reports itself as initialized yet always yields null, so nothing is ever computed.
 */
package unnamed

/**
 * 空 Lazy：[value] 返回 null，[isInitialized] 返回 true。
 */
class EmptyLazy : Lazy<Any?> {
    override val value: Any? get() = null
    override fun isInitialized(): Boolean = true
}
