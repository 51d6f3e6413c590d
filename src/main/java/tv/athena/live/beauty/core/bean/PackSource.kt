package tv.athena.live.beauty.core.bean

/**
 * Which of an effect's two resource packs is tried first.
 */
enum class PackSource {
    PRIMARY,
    SECONDARY
}
