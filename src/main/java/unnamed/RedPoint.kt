/*
 * Beauty panel categories that can show a new-content red dot; the name is part of the stored
 * seen-state key.
 */
package unnamed

enum class RedPoint {
    EMOJI_CATEGORY,
    GESTURE_CATEGORY,
    STICKER_CATEGORY,
    STYLE_COMMON_FILTER,
    STYLE_MAKEUP_FILTER,
}
