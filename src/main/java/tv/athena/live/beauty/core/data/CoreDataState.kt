package tv.athena.live.beauty.core.data

/**
 * Reload progress of the core data.
 */
enum class CoreDataState {
    NONE,
    RELOAD,
    FINISH
}
