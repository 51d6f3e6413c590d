/*
 * How a source feeds the pipeline: through a surface or with pixel buffers.
 */
package com.yy.yycampro.video.api

enum class VideoInputMode {
    SURFACE,
    PIXELS
}
