/*
 * Told when the camera preview starts and stops; both do nothing by default.
 */
package unnamed

abstract class PreviewStateCallback {
    open fun onStartPreview() {}

    open fun onStopPreview() {}
}
