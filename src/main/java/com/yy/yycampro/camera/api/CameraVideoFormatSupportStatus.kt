/*
 * Whether the camera can deliver a requested video format.
 */
package com.yy.yycampro.camera.api

enum class CameraVideoFormatSupportStatus {
    SUPPORTED,
    UNSUPPORTED,
    REQUIRES_CONSTRAINED_HIGH_SPEED,
    INVALID_ARGUMENT,
    CAMERA_UNAVAILABLE
}
