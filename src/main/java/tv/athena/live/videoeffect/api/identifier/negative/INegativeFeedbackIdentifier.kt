package tv.athena.live.videoeffect.api.identifier.negative

/**
 * Detects poor capture conditions (blur, flipped or misplaced face) in the camera frames.
 */
interface INegativeFeedbackIdentifier {
    fun enableIdentify(enable: Boolean)

    fun isEnableIdentify(): Boolean

    fun setFaceArea(area: Float)

    fun setFaceCountOptEnable(enable: Boolean)

    fun setIdentifyInterval(intervalSecond: Double)

    fun setIdentifyListener(listener: INegativeFeedbackListener?)
}
