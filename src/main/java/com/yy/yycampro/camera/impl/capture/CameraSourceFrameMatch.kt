/*
 * How a camera frame was matched between its YUV and texture sides; diagnosticName is the lower-case name used in log lines.
 */
package com.yy.yycampro.camera.impl.capture

enum class CameraSourceFrameMatch {
    MATCHED,
    UNMATCHED,
    REJECTED;

    val diagnosticName: String get() = name.lowercase()
}
