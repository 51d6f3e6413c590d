package unnamed

/** The capture size (shorter side first), frame rate and bitrate a legacy camera runs with. */
data class CaptureSpec(val width: Int, val height: Int, val fps: Int, val bitrate: Int)
