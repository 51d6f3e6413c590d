/*
 * Whether a video metric could be measured.
 */
package com.yy.yycampro.video.api

enum class VideoMetricAvailability {
    AVAILABLE,
    UNAVAILABLE
}
