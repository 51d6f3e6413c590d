package tv.athena.live.videoeffect.api.identifier.light

/**
 * Classifies the lighting of the camera frames.
 */
interface ILightIdentifier {
    fun enableIdentify(enable: Boolean)

    fun isEnableIdentify(): Boolean

    fun setIdentifyInterval(intervalSecond: Double)

    fun setLightIdentifyListener(listener: ILightIdentifierListener?)
}
