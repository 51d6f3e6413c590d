package tv.athena.live.videoeffect.api.render

/**
 * Names of the effect engine parameters the text sticker renders set.
 */
object OfParamName {
    const val COMPAT_PARAM = "CompatParam"
    const val IMAGE_CENTER_X = "ImageCenterX"
    const val IMAGE_CENTER_Y = "ImageCenterY"
    const val PARAM_TEXT_KEY = "Text"
}
