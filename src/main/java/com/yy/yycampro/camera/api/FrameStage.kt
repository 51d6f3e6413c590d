/*
 * Where in the pipeline an observed frame is taken.
 */
package com.yy.yycampro.camera.api

enum class FrameStage {
    RAW_OES,
    PROCESSED_2D
}
