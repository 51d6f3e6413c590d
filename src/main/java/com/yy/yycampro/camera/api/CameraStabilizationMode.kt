/*
 * Stabilization choices offered to the user.
 */
package com.yy.yycampro.camera.api

enum class CameraStabilizationMode {
    DEVICE_DEFAULT,
    OFF,
    OIS,
    EIS
}
