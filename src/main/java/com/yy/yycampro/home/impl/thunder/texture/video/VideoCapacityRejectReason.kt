/*
 * Why the device's video capacity check refused one more overlay video.
 */
package com.yy.yycampro.home.impl.thunder.texture.video

enum class VideoCapacityRejectReason {
    TooManySources,
    ResolutionTooHigh,
    FpsTooHigh,
    UnsupportedCodec,
    DeviceCapacityInsufficient,
    StreamPerformanceRisk,
    FileUnavailable,
    DecoderCreateFailed,
}
