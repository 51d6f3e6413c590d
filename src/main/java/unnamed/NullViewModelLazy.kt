/*
 * Delegate for a fragment's nullable view model when its dependencies are missing: it always gives
 * null and counts as initialized, so no view model is ever created.
 */
package unnamed

class NullViewModelLazy<T> : Lazy<T?> {
    override val value: T? get() = null

    override fun isInitialized(): Boolean = true
}

typealias NullFollowViewModelLazy<T> = NullViewModelLazy<T>

typealias NullListLazy<T> = NullViewModelLazy<T>
