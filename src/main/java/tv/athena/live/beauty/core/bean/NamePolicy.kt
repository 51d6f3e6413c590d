package tv.athena.live.beauty.core.bean

/**
 * How an effect pack names its file: keep the name, add the landscape suffix or use a custom name.
 */
enum class NamePolicy {
    KEEP,
    LANDSCAPE_SUFFIX,
    CUSTOM
}
