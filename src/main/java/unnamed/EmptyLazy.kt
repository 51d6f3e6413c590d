/*
 * Lazy that reports itself as initialized yet always yields null, so nothing is ever computed.
 */
package unnamed

/**
 * 空 Lazy：[value] 返回 null，[isInitialized] 返回 true。
 */
class EmptyLazy : Lazy<Nothing?> {
    override val value: Nothing? get() = null
    override fun isInitialized(): Boolean = true
}

/** The fragments that fall back to it name it EmptyLazy2 and EmptyLazy3 too. */
typealias EmptyLazy2 = EmptyLazy
typealias EmptyLazy3 = EmptyLazy
