package tv.athena.live.videoeffect.api.identifier.light

/**
 * Receives the light type the classifier settled on.
 */
interface ILightIdentifierListener {
    fun onIdentifyLight(lightType: Int)
}
