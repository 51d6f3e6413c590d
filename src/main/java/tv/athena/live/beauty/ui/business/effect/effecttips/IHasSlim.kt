package tv.athena.live.beauty.ui.business.effect.effecttips

/**
 * Which beauty versions carry the body slimming item.
 */
enum class IHasSlim {
    None,
    NewBeauty,
    DelBeauty,
    Both
}
