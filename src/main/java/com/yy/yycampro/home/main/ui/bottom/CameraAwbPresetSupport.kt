/*
 * The white-balance presets the pro panel offers; the camera's own presets are shown only when
 * they are among these.
 */
package com.yy.yycampro.home.main.ui.bottom

import com.yy.yycampro.camera.api.CameraAwbPreset

object CameraAwbPresetSupport {
    val supportedPresets: Set<CameraAwbPreset> = presets.toSet()
}
