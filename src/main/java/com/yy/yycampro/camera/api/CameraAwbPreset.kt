/*
 * White balance presets with the colour temperature (kelvin) each one stands for and the Camera2
 * CONTROL_AWB_MODE that applies it.
 */
package com.yy.yycampro.camera.api

enum class CameraAwbPreset(val referenceKelvin: Float, val camera2Mode: Int) {
    INCANDESCENT(2856f, 2),
    FLUORESCENT(4000f, 3),
    WARM_FLUORESCENT(3000f, 4),
    DAYLIGHT(5500f, 5),
    CLOUDY_DAYLIGHT(6500f, 6),
    TWILIGHT(8000f, 7),
    SHADE(7500f, 8)
}
