package unnamed

/** Reads the emotion type from an emoji effect's expand JSON (6 is a covering effect); see EffectUtils. */
object EmotionParser {
    fun parseEmotionValue(expandJson: String?): Int = EffectUtils.getExpandJsonEmotionType(expandJson)
}
