/*
 * What a delivered frame is; VideoOutputKind carries the same names.
 */
package com.yy.yycampro.camera.api

enum class CameraFrameOutputKind {
    SOURCE,
    TRANSITION_HOLD
}
