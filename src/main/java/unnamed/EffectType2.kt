/*
 * Defines singleton effect kinds, each giving a fixed integer code through getType and its own
 * name through toString. Several kinds share a code, so the code alone cannot tell them apart;
 * compare the objects themselves or their names.
 */
package unnamed

/**
 * The interface is not sealed, so a when over these objects used as an expression still needs an
 * else branch.
 */
interface EffectType2 {
    object BodyEffect : EffectType2{
        override fun getType(): Int {
            return 5
        }

        override fun toString(): String {
            return "BodyEffect"
        }
    }
    object DetailFaceEffect : EffectType2{
        override fun getType(): Int {
            return 2
        }

        override fun toString(): String {
            return "DetailFaceEffect"
        }
    }
    object FilterEffect : EffectType2 {
        override fun getType() = 6

        override fun toString() = "FilterEffect"

    }

    /**
     * GestureEffect, MattingEffect, SpecialEffect, StickEffect and VenusModel all return 0.
     */
    object GestureEffect : EffectType2 {
        override fun getType() = 0

        override fun toString() = "GestureEffect"
    }
    object MattingEffect : EffectType2 {
        override fun getType() = 0

        override fun toString() = "MattingEffect"
    }
    /**
     * NewBeautyDetailFaceEffect and NewBeautySimpleFaceEffect both return 1, just as
     * DetailFaceEffect and SimpleFaceEffect both return 2.
     */
    object NewBeautyDetailFaceEffect : EffectType2 {
        override fun getType() = 1

        override fun toString() = "NewBeautyDetailFaceEffect"
    }
    object NewBeautySimpleFaceEffect : EffectType2 {
        override fun getType() = 1

        override fun toString() = "NewBeautySimpleFaceEffect"
    }
    object SimpleFaceEffect : EffectType2 {
        override fun getType() = 2

        override fun toString() = "SimpleFaceEffect"
    }
    object SkinEffect : EffectType2 {
        override fun getType() = 3

        override fun toString() = "SkinEffect"
    }
    object SpecialEffect : EffectType2 {
        override fun getType() = 0

        override fun toString() = "SpecialEffect"
    }
    object StickEffect : EffectType2 {
        override fun getType() = 0

        override fun toString() = "StickEffect"
    }
    object UserConfigType : EffectType2 {
        override fun getType() = 4

        override fun toString() = "UserConfigType"
    }
    object VenusModel : EffectType2 {
        override fun getType() = 0

        override fun toString() = "VenusModel"
    }
    /**
     * This is the only abstract member, and each object returns a constant from it.
     */
    fun getType():Int
}
