package tv.athena.live.beauty.component.common.promotion

/**
 * What a promotion dialog promotes.
 */
enum class PromotionDialogType(val typeId: Int) {
    EFFECT(1),
    MATTING(2)
}
