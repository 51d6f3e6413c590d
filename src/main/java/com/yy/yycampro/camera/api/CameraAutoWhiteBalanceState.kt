/*
 * Camera2 auto white balance state as the capture results report it.
 */
package com.yy.yycampro.camera.api

enum class CameraAutoWhiteBalanceState {
    UNKNOWN,
    INACTIVE,
    SEARCHING,
    CONVERGED,
    LOCKED
}
