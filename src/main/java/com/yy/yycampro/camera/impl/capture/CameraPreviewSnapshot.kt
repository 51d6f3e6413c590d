/*
 * Immutable description of the preview: view, target and surface-view sizes, the Surface and its
 * validity, display rotation and scale mode. updatePreview stores it in the engine's preview state
 * and copies surfaceValid to the engine.
 */
package com.yy.yycampro.camera.impl.capture

import android.view.Surface
import com.yy.yycampro.camera.api.CameraPreviewScaleMode

data class CameraPreviewSnapshot(
    val viewWidth: Int,
    val viewHeight: Int,
    val targetWidth: Int,
    val targetHeight: Int,
    val surfaceViewWidth: Int,
    val surfaceViewHeight: Int,
    val surface: Surface?,
    val surfaceValid: Boolean,
    val displayRotationDegrees: Int,
    val scaleMode: CameraPreviewScaleMode,
) {
    companion object {
        /**
         * Default value with all sizes zero, no Surface, surfaceValid false and CENTER_CROP.
         */
        val EMPTY = CameraPreviewSnapshot(
            viewWidth = 0,
            viewHeight = 0,
            targetWidth = 0,
            targetHeight = 0,
            surfaceViewWidth = 0,
            surfaceViewHeight = 0,
            surface = null,
            surfaceValid = false,
            displayRotationDegrees = 0,
            scaleMode = CameraPreviewScaleMode.CENTER_CROP,
        )
    }
}
