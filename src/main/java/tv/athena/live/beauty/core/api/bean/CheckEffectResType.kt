package tv.athena.live.beauty.core.api.bean

/**
 * The level of effect resources a host asks about.
 */
enum class CheckEffectResType {
    BASIC,
    ALL
}
