package tv.athena.live.videoeffect.api.identifier.gesture

/**
 * Receives the type of the first gesture found in a frame.
 */
interface IGestureIdentifierListener {
    fun onIdentifyGesture(gestureType: Int)
}
