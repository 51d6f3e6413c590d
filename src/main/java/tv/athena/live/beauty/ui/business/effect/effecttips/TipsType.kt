package tv.athena.live.beauty.ui.business.effect.effecttips

/**
 * Tips the beauty panel shows once or when a body parameter is set too high.
 */
sealed class TipsType {
    object SlimFirstUseGuide : TipsType()

    object LongLegFirstUseGuide : TipsType()

    object ShrinkHeadFirstUseGuide : TipsType()

    /** paramName is the parameter that was set too high. */
    object BodyParamsTooHigh : TipsType() {
        var paramName: String? = null
    }
}
