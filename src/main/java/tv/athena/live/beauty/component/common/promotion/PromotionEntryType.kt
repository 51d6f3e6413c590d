package tv.athena.live.beauty.component.common.promotion

/**
 * Where a promotion is entered from.
 */
enum class PromotionEntryType {
    EFFECT,
    MATTING
}
