package tv.athena.live.videoeffect.api.identifier.face

/**
 * Detects faces in the camera frames and reports them at most once per interval.
 */
interface IFaceIdentifier {
    fun enableIdentify(enabled: Boolean)

    fun isEnableIdentify(): Boolean

    fun setIdentifyInterval(intervalSecond: Double)

    fun setFaceIdentifyListener(listener: IFaceIdentifierListener?)
}
