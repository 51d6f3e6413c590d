package tv.athena.live.beauty.core.api.cache

/**
 * How the beauty cache is cleared.
 */
sealed class CacheClearStrategy {
    /** Clears everything; refused while a beauty service is live. */
    object AllClear : CacheClearStrategy()

    object FastClear : CacheClearStrategy()

    object CategoryClear : CacheClearStrategy()

    /** Clears entries unused for [days] days. */
    class ClearCacheBeforeDays(val days: Int) : CacheClearStrategy()

    override fun toString(): String = javaClass.simpleName
}
