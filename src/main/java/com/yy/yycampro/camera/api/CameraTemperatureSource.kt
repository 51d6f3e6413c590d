/*
 * Where a reported colour temperature comes from.
 */
package com.yy.yycampro.camera.api

enum class CameraTemperatureSource {
    NONE,
    DEVICE,
    CALIBRATION_ESTIMATE
}
