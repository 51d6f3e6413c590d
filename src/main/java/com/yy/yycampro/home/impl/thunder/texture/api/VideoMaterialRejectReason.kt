/*
 * Why a video material was not added to the overlay.
 */
package com.yy.yycampro.home.impl.thunder.texture.api

enum class VideoMaterialRejectReason {
    InvalidId,
    FileUnavailable,
    InvalidLayout,
    TooManySources,
    ResolutionTooHigh,
    FpsTooHigh,
    UnsupportedCodec,
    DeviceCapacityInsufficient,
    StreamPerformanceRisk,
    InternalError,
}
