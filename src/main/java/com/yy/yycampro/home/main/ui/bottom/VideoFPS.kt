/*
 * Links the supported frame rates to their radio-button ids, and both lookups fall back to 30 fps.
 */
package com.yy.yycampro.home.main.ui.bottom

import androidx.annotation.IdRes
import com.yy.yycampro.home.R

enum class VideoFPS(val value: Int, @IdRes val resourceId: Int) {
    FPS_24(24, R.id.rb_fps_24),
    FPS_30(30, R.id.rb_fps_30),
    FPS_60(60, R.id.rb_fps_60);
    companion object {
        @JvmField
        val DEFAULT = FPS_30
        fun fromResourceId(@IdRes resId: Int): VideoFPS {
            return VideoFPS.entries.find { it.resourceId == resId } ?: DEFAULT
        }
        /**
         * An unknown rate falls back to the default; for example, fromValue(25) returns FPS_30.
         */
        fun fromValue(value: Int): VideoFPS {
            return VideoFPS.entries.find { it.value == value } ?: DEFAULT
        }
    }
}
