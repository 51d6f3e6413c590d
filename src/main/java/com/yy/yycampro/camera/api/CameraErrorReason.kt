/*
 * Why the camera device failed, as reported to event handlers.
 */
package com.yy.yycampro.camera.api

enum class CameraErrorReason {
    UNKNOWN,
    CAMERA_IN_USE,
    MAX_CAMERAS_IN_USE,
    DEVICE_DISCONNECTED,
    DEVICE_ERROR,
    SERVICE_ERROR,
    PERMISSION_DENIED,
    CONFIGURATION_FAILED,
    UNSUPPORTED_FORMAT,
    GL_ERROR
}
