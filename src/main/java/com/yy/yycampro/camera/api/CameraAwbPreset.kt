/*
 * White balance presets with the colour temperature (kelvin) each one stands for.
 */
package com.yy.yycampro.camera.api

enum class CameraAwbPreset(val referenceKelvin: Float) {
    INCANDESCENT(2856f),
    FLUORESCENT(4000f),
    WARM_FLUORESCENT(3000f),
    DAYLIGHT(5500f),
    CLOUDY_DAYLIGHT(6500f),
    TWILIGHT(8000f),
    SHADE(7500f)
}
