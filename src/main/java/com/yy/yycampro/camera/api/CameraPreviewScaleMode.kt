/*
 * How the preview fills its view; VideoScaleMode carries the same names.
 */
package com.yy.yycampro.camera.api

enum class CameraPreviewScaleMode {
    CENTER_CROP,
    FIT_CENTER,
    STRETCH,
    CENTER
}
