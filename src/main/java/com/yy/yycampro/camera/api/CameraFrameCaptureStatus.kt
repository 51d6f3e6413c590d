/*
 * Outcome of a request to capture one frame.
 */
package com.yy.yycampro.camera.api

enum class CameraFrameCaptureStatus {
    SUCCESS,
    NO_SURFACE,
    NO_FRAME,
    TIMEOUT,
    REQUEST_FAILED,
    CANCELLED,
    UNSUPPORTED
}
