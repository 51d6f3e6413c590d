/*
 * Sealed set of warnings and first-use guides for body beauty effects, so handlers can match every
 * case.
 */
package unnamed

/**
 * 身体类美颜（瘦身 / 长腿 / 缩头）相关的警告与首次使用引导提示。
 */
sealed interface BodyWarning {
    /** 检测到多人 */
    data object MulPersons : BodyWarning

    /** 参数过高提示，[paramName] 为最近一次过高的参数名称 */
    object BodyParamsTooHigh : BodyWarning {
        /**
         * Mutable state on a shared singleton: the last value written is seen by every holder of
         * BodyParamsTooHigh.
         */
        @JvmField
        var paramName: String? = null

        override fun toString(): String = "BodyParamsTooHigh(paramName=$paramName)"
    }

    /** 瘦身效果异常提示 */
    data object SlimBad : BodyWarning

    /** 长腿效果异常提示 */
    data object LogLegBad : BodyWarning

    /** 表情特效未检测到人脸提示 */
    data object EmojiNoFace : BodyWarning

    /** 瘦身功能首次使用引导 */
    data object SlimFirstUseGuide : BodyWarning

    /** 长腿功能首次使用引导 */
    data object LongLegFirstUseGuide : BodyWarning

    /** 缩头功能首次使用引导 */
    data object ShrinkHeadFirstUseGuide : BodyWarning
}
