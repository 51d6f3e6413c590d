/*
 * How a request for one exact frame ended.
 */
package com.yy.yycampro.video.api

enum class VideoExactFrameOutcome {
    MATCHED,
    REPLACED,
    INVALID,
    CANCELLED,
    UNAVAILABLE
}
