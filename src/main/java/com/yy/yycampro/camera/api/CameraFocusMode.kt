/*
 * Focus control modes.
 */
package com.yy.yycampro.camera.api

enum class CameraFocusMode {
    CONTINUOUS_AUTO,
    SINGLE_AUTO,
    MANUAL
}
