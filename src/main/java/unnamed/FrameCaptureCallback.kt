package unnamed

/** Receives the result of a one-frame capture request on the main thread. */
fun interface FrameCaptureCallback {
    fun onResult(result: CameraFrameCaptureResult)
}
