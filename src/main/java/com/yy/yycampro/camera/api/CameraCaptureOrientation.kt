/*
 * Orientation the captured video is produced in.
 */
package com.yy.yycampro.camera.api

enum class CameraCaptureOrientation {
    PORTRAIT,
    LANDSCAPE,
    PORTRAIT_UPSIDE_DOWN,
    LANDSCAPE_UPSIDE_DOWN
}
