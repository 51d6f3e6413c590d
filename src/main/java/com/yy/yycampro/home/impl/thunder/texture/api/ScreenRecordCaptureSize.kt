/*
 * Sizes the screen capture is taken at: 720p wide or tall.
 */
package com.yy.yycampro.home.impl.thunder.texture.api

enum class ScreenRecordCaptureSize(val width: Int, val height: Int) {
    LANDSCAPE_720P(1280, 720),
    PORTRAIT_720P(720, 1280),
}
