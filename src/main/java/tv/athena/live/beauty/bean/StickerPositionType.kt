package tv.athena.live.beauty.bean

/**
 * Kinds of stickers whose positions are reported.
 */
enum class StickerPositionType {
    CommonStickerEffect
}
