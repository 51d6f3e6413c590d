package tv.athena.live.beauty.core.api.bean

/**
 * Which beauty data a host asks the readiness check about.
 */
enum class BeautyDataCheckType {
    ALL,
    BEAUTY,
    EFFECT
}
