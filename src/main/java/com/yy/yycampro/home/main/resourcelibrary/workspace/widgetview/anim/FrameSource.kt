/*
 * Declares a frame source that yields bitmaps paired with millisecond durations, a frame count and
 * release.
 */
package com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.anim

import android.graphics.Bitmap

interface FrameSource {
    data class Frame(
        val bitmap: Bitmap,
        val durationMs: Long
    )

    fun getFrameCount(): Int

    fun next(): Frame?

    fun release()
}
