/*
 * Three capture resolutions, each tied to its radio button id, with w the shorter side and h the
 * longer. The getters swap them when orientation is 1.
 */
package com.yy.yycampro.home.main.ui.bottom

import androidx.annotation.IdRes

import com.yy.yycampro.home.R

enum class VideoResolution(
    val value: Int,
    @IdRes val resourceId: Int,
    val w: Int,
    val h: Int,
) {
    RESOLUTION_720P(720, R.id.resolution_radio_button_720, 720, 1280),
    RESOLUTION_1080P(1080, R.id.resolution_radio_button_1080, 1080, 1920),
    RESOLUTION_4K(4000, R.id.resolution_radio_button_4k, 2160, 3840),
    ;

    fun getActualWidth(orientation: Int): Int {
        if (orientation == 1) return h // portrait
        return w
    }

    fun getActualHeight(orientation: Int): Int {
        if (orientation == 1) return w // portrait
        return h
    }

    companion object {
        /**
         * Any unknown value, such as the -1 read when no preference is stored, resolves to
         * RESOLUTION_1080P.
         */
        fun findByValue(value: Int): VideoResolution {
            return entries.firstOrNull { it.value == value } ?: RESOLUTION_1080P
        }
    }
}
