/*
 * Told when the camera preview starts and when it stops.
 */
package unnamed

interface PreviewListener {
    fun onStartPreview()

    fun onStopPreview()
}
