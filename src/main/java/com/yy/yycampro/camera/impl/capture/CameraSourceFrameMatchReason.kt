/*
 * Why a frame match came out as it did; diagnosticName is the lower-case name used in log lines.
 */
package com.yy.yycampro.camera.impl.capture

enum class CameraSourceFrameMatchReason {
    NONE,
    DUPLICATE_TIMESTAMP,
    NON_MONOTONIC_MATCH,
    INVALID_TIMESTAMP;

    val diagnosticName: String get() = name.lowercase()
}
