/*
 * The two sides a camera frame is seen from: the YUV reader and the GL texture.
 */
package com.yy.yycampro.camera.impl.capture

enum class CameraSourceFrameSide {
    YUV,
    TEXTURE;

    val diagnosticName: String get() = name.lowercase()
}
