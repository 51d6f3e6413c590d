/*
 * The kinds of beauty effects the beauty component tracks: per kind it maps the effect cache,
 * builds the data task and follows readiness.
 */
package unnamed

enum class EffectType {
    SimpleEffect, NewSimpleEffect, IntelligentEffect, FilterEffect, StyleUpEffect, StickerEffect,
    GestureEffect, SimpleFaceEffect, DetailFaceEffect, SkinEffect, BodyEffect;

    companion object {
        @JvmField val Skin = SkinEffect
        @JvmField val Face = SimpleFaceEffect
        @JvmField val Body = BodyEffect
        @JvmField val Filter = FilterEffect
    }
}
