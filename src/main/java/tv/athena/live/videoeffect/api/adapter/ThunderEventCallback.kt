package tv.athena.live.videoeffect.api.adapter

/**
 * Tells the video effect service when the camera preview starts and stops.
 */
interface ThunderEventCallback {
    fun onStartPreview()

    fun onStopPreview()
}
