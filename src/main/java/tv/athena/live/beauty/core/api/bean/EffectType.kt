package tv.athena.live.beauty.core.api.bean

/**
 * Kinds of beauty effects, used to hold effects on and to track their cache mapping.
 */
enum class EffectType {
    Skin,
    Face,
    Body,
    Filter,
    SimpleEffect,
    NewSimpleEffect,
    SkinEffect,
    SimpleFaceEffect,
    DetailFaceEffect,
    IntelligentEffect,
    FilterEffect,
    StyleUpEffect,
    StickerEffect,
    GestureEffect
}
