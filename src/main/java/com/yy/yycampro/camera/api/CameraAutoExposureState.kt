/*
 * Camera2 auto-exposure state (CONTROL_AE_STATE) as the capture results report it.
 */
package com.yy.yycampro.camera.api

enum class CameraAutoExposureState {
    UNKNOWN,
    INACTIVE,
    SEARCHING,
    CONVERGED,
    LOCKED,
    FLASH_REQUIRED,
    PRECAPTURE
}
