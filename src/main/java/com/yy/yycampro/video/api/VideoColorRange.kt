/*
 * YUV value range of a frame.
 */
package com.yy.yycampro.video.api

enum class VideoColorRange {
    LIMITED,
    FULL
}
