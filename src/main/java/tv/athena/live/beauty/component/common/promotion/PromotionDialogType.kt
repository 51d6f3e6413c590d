package tv.athena.live.beauty.component.common.promotion

/**
 * What a promotion dialog promotes.
 */
enum class PromotionDialogType {
    EFFECT,
    MATTING
}
