package unnamed

/**
 * Told each time face identification is switched on or off.
 */
interface FaceIdentifyCallback {
    fun onStarted(enabled: Boolean)
}
