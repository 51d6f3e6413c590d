/*
 * Exposure control: automatic or manual ISO and exposure time.
 */
package com.yy.yycampro.camera.api

enum class CameraExposureMode {
    AUTO,
    MANUAL
}
