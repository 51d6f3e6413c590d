package tv.athena.live.videoeffect.api.identifier.custom

/**
 * Hands the engine's raw per-frame detection data (such as body points) to its listeners.
 */
interface ICustomOriginIdentifier {
    fun addIdentifyType(type: Int)

    fun enableIdentify(enable: Boolean)

    fun isEnableIdentify(): Boolean

    fun setCustomOriginListener(listener: ICustomOriginIdentifierListener)

    fun setIdentifyInterval(interval: Double)
}
