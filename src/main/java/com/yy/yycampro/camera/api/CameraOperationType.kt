/*
 * Long camera operations that report their progress.
 */
package com.yy.yycampro.camera.api

enum class CameraOperationType {
    CAMERA_SWITCH,
    SESSION_RECONFIGURE
}
