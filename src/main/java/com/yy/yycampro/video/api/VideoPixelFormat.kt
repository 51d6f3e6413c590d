/*
 * Pixel layout of a CPU frame.
 */
package com.yy.yycampro.video.api

enum class VideoPixelFormat {
    NV21
}
