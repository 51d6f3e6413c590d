/*
 * What the YUV observer gets from each frame.
 */
package com.yy.yycampro.camera.api

enum class CameraYuvOutputMode {
    PLANES_AND_NV21,
    PLANES_ONLY
}
