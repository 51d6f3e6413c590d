/*
 * A closed set of singleton effect kinds, each with a fixed toString label. Three labels differ
 * from their object names: NewSimpleEffect prints NewSimpleFace, SimpleEffect prints SimpleFace,
 * and SpecialEffectKind prints SpecialEffect. A when over this type can be exhaustive without an
 * else branch.
 */
package unnamed

sealed interface EffectType3 {
    object NewSimpleEffect : EffectType3 {
        override fun toString() = "NewSimpleFace"
    }

    object SimpleEffect : EffectType3 {
        override fun toString() = "SimpleFace"
    }

    object StyleUpEffect : EffectType3 {
        override fun toString() = "StyleUp"
    }

    object SpecialEffectKind : EffectType3 {
        override fun toString() = "SpecialEffect"
    }

    object GestureEffect : EffectType3 {
        override fun toString() = "Gesture"
    }

    object StickerEffect : EffectType3 {
        override fun toString() = "Sticker"
    }

    object IntelligentEffect : EffectType3 {
        override fun toString() = "Intelligent"
    }

    object FilterEffect : EffectType3 {
        override fun toString() = "Filter"
    }
}
