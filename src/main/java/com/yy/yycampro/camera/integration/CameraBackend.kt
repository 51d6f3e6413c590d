/*
 * Which implementation the camera framework runs on.
 */
package com.yy.yycampro.camera.integration

enum class CameraBackend {
    CAMERA_MODULE
}
