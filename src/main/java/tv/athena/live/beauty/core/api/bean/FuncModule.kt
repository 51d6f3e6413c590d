package tv.athena.live.beauty.core.api.bean

/**
 * A function module the host needs; the host config names them by their short keys.
 */
enum class FuncModule {
    a, b, c, d_2, e, g
}
