package tv.athena.live.beauty.component.common.promotion

/**
 * Where a promotion is entered from; the manager records none yet.
 */
enum class PromotionEntryType
