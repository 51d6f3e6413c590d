package tv.athena.live.beauty.ui.matting.model

/**
 * Kinds of matting backgrounds and effects.
 */
enum class MattingResType {
    IMAGE_RES,
    VIDEO_RES,
    IMAGE_EFFECT,
    VIDEO_EFFECT,
    THREED_EFFECT,
    GREEN_BG_EFFECT,
    SEGMENT_EFFECT,
    GREEN_SEGMENT_EFFECT
}
