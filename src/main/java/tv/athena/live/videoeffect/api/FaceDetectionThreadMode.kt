package tv.athena.live.videoeffect.api

/**
 * Whether face detection runs in step with each frame or on its own thread.
 */
enum class FaceDetectionThreadMode {
    SYNC,
    ASYNC
}
