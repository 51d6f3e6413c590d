package tv.athena.live.beauty.core.api.bean

/**
 * Panel categories that can carry a red "new" point.
 */
enum class RedPoint {
    STICKER_CATEGORY,
    GESTURE_CATEGORY,
    EMOJI_CATEGORY,
    STYLE_COMMON_FILTER,
    STYLE_MAKEUP_FILTER
}
