/*
 * What an output frame is; CameraFrameOutputKind carries the same names.
 */
package com.yy.yycampro.video.api

enum class VideoOutputKind {
    SOURCE,
    TRANSITION_HOLD
}
