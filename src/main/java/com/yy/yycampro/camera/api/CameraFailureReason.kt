/*
 * Why a camera call of the capture layer was refused or failed.
 */
package com.yy.yycampro.camera.api

enum class CameraFailureReason {
    NOT_INITIALIZED,
    INVALID_ARGUMENT,
    UNSUPPORTED,
    BUSY,
    BACKEND_ERROR,
    PERMISSION_DENIED,
    CAMERA_IN_USE
}
