/*
 * Names the beauty panels that an item click or restore can come from.
 */
package tv.athena.live.beauty.core.api

enum class PanelItemPanelType {
    Beauty,
    BeautyDetail,
    Filter,
    StyleUp,
    Emoji,
    Sticker,
    Gesture,
    Matting
}
