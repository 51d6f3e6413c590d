package unnamed

/** A no-argument action of the camera settings panel, called from Kotlin and Java alike. */
interface CameraCallback2 : () -> Unit
