/*
 * YUV to RGB matrix of a frame.
 */
package com.yy.yycampro.video.api

enum class VideoColorMatrix {
    BT601,
    BT709
}
