/*
 * Object detection that can be switched on and off, with a report interval in seconds and a
 * listener that may be null.
 */
package tv.athena.live.videoeffect.api.identifier.things

/**
 * Detects objects in the camera frames.
 */
interface IThingsIdentifier {
    fun enableIdentify(enable: Boolean)

    fun isEnableIdentify(): Boolean

    fun setIdentifyInterval(seconds: Double)

    fun setThingsIdentifyListener(listener: ThingsIdentifierListener?)
}
