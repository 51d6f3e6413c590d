package tv.athena.live.beauty.component.ui.newui.effect.entity

/**
 * Whether the effect resources of a beauty history item are ready to apply.
 */
enum class BeautyHistoryItemResourceState {
    READY,
    PENDING,
    DOWNLOADING,
    ERROR
}
