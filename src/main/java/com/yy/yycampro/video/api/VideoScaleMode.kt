/*
 * How the preview fills its view; the names match CameraPreviewScaleMode.
 */
package com.yy.yycampro.video.api

enum class VideoScaleMode {
    CENTER_CROP,
    FIT_CENTER,
    STRETCH,
    CENTER
}
