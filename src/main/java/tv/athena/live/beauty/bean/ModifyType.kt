package tv.athena.live.beauty.bean

/**
 * Which part of the beauty settings the user just modified.
 */
enum class ModifyType {
    Beauty,
    EMOJI
}
