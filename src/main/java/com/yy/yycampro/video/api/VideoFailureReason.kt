/*
 * Why a video session call failed.
 */
package com.yy.yycampro.video.api

/**
 * Carried as VideoSessionException.reason; ordinals follow this declaration order, so reordering
 * the constants changes their ordinal values.
 */
enum class VideoFailureReason {
    RELEASED,
    UNSUPPORTED,
    BUSY,
    OPEN_FAILED,
    CANCELLED,
    SOURCE_DISCONNECTED,
    STOP_TIMEOUT,
    REQUIRES_STOP,
    INVALID_FRAME,
    PREVIEW_UNAVAILABLE,
    PERMISSION_DENIED,
    GL_FAILURE,
    FIRST_FRAME_TIMEOUT
}
