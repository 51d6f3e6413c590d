package tv.athena.live.beauty.core.effect

/**
 * Special effect pack kinds, read from an effect's "specialEffectsPackType" expand field.
 */
enum class SpecialEffectsPackType(val value: Int) {
    background_replacement_image(1),
    background_replacement_video(2),
    segment_keying(3),
    green_bg_replacement(4),
    green_segment_keying(5)
}
