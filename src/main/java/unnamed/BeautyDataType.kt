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
interface BeautyDataType {
    object BodyEffect : BeautyDataType{
        override fun getType(): Int {
            return 5
        }

        override fun toString(): String {
            return "BodyEffect"
        }
    }
    object DetailFaceEffect : BeautyDataType{
        override fun getType(): Int {
            return 2
        }

        override fun toString(): String {
            return "DetailFaceEffect"
        }
    }
    object FilterEffect : BeautyDataType {
        override fun getType() = 6

        override fun toString() = "FilterEffect"

    }

    /**
     * GestureEffect, MattingEffect, SpecialEffect, StickEffect and VenusModel all return 0.
     */
    object GestureEffect : BeautyDataType {
        override fun getType() = 0

        override fun toString() = "GestureEffect"
    }
    object MattingEffect : BeautyDataType {
        override fun getType() = 0

        override fun toString() = "MattingEffect"
    }
    /**
     * NewBeautyDetailFaceEffect and NewBeautySimpleFaceEffect both return 1, just as
     * DetailFaceEffect and SimpleFaceEffect both return 2.
     */
    object NewBeautyDetailFaceEffect : BeautyDataType {
        override fun getType() = 1

        override fun toString() = "NewBeautyDetailFaceEffect"
    }
    object NewBeautySimpleFaceEffect : BeautyDataType {
        override fun getType() = 1

        override fun toString() = "NewBeautySimpleFaceEffect"
    }
    object SimpleFaceEffect : BeautyDataType {
        override fun getType() = 2

        override fun toString() = "SimpleFaceEffect"
    }
    object SkinEffect : BeautyDataType {
        override fun getType() = 3

        override fun toString() = "SkinEffect"
    }
    object SpecialEffect : BeautyDataType {
        override fun getType() = 0

        override fun toString() = "SpecialEffect"
    }
    object StickEffect : BeautyDataType {
        override fun getType() = 0

        override fun toString() = "StickEffect"
    }
    object UserConfigType : BeautyDataType {
        override fun getType() = 4

        override fun toString() = "UserConfigType"
    }
    object VenusModel : BeautyDataType {
        override fun getType() = 0

        override fun toString() = "VenusModel"
    }
    /**
     * This is the only abstract member, and each object returns a constant from it.
     */
    fun getType():Int
}
