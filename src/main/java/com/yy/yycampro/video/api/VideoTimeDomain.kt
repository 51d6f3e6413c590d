/*
 * Clock that frame timestamps are taken on.
 */
package com.yy.yycampro.video.api

enum class VideoTimeDomain {
    MONOTONIC,
    REALTIME
}
