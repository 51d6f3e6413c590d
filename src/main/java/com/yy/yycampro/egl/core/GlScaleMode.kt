/*
 * How a blit fits the source into the viewport.
 */
package com.yy.yycampro.egl.core

enum class GlScaleMode {
    STRETCH,
    CENTER_CROP,
    FIT_CENTER
}
