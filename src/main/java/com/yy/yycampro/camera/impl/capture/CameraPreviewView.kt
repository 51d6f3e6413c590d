/*
 * Preview container that sizes and centres its one SurfaceView from the camera frame size and the
 * scale mode, and shows mirroring and visibility through the view's scaleX and alpha. Setters
 * return early when the value is unchanged. Mirror and output changes reapply the view transform,
 * while scale-mode changes only request a new layout. In texture-pipeline display the surface
 * fills the container and is never mirrored here.
 */
package com.yy.yycampro.camera.impl.capture

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import android.widget.FrameLayout

import com.yy.yycampro.camera.api.CameraPreviewScaleMode

import unnamed.CameraPreviewDimensions
import unnamed.ScaleUtils

/**
 * Camera preview container view.
 *
 * Hosts a single full-size SurfaceView inside a clipped FrameLayout.
 */
class CameraPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    val surfaceView: SurfaceView = SurfaceView(context).apply {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Defaults are not mirrored, output shown and centre crop.
     */
    private var previewMirror = false
    private var previewOutput = true
    private var scaleMode: CameraPreviewScaleMode = CameraPreviewScaleMode.CENTER_CROP

    /** Size of the camera frames; zero when unknown. */
    var frameWidth: Int = 0
    var frameHeight: Int = 0
    private var texturePipelineDisplay: Boolean = false

    init {
        clipChildren = true
        clipToPadding = true
        addView(surfaceView)
    }

    /** Applies the output visibility and mirroring to the surface view. */
    fun applyPreviewState() {
        // Output is hidden through alpha only, so visibility and layout stay as they are.
        surfaceView.alpha = if (previewOutput) 1f else 0f
        // Texture-pipeline display always gives scaleX 1, even when mirroring is on.
        surfaceView.scaleX = if (previewMirror && !texturePipelineDisplay) -1f else 1f
    }

    /** Returns the preview scale mode. */
    val previewScaleMode: CameraPreviewScaleMode
        get() = scaleMode

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val availableWidth = right - left
        val availableHeight = bottom - top
        // When there is zero or negative space, the default FrameLayout layout is used instead.
        if (availableWidth <= 0 || availableHeight <= 0) {
            super.onLayout(changed, left, top, right, bottom)
            return
        }
        val w = frameWidth
        val h = frameHeight
        // An unknown frame size and texture-pipeline display both fill the whole available area.
        val size = if (w <= 0 || h <= 0) {
            CameraPreviewDimensions(availableWidth, availableHeight)
        } else if (texturePipelineDisplay) {
            CameraPreviewDimensions(availableWidth, availableHeight)
        } else {
            when (scaleMode) {
                CameraPreviewScaleMode.STRETCH -> {
                    CameraPreviewDimensions(availableWidth, availableHeight)
                }
                CameraPreviewScaleMode.CENTER -> {
                    // CENTER uses the raw frame size, which can exceed the view; clipChildren then
                    // clips the overflow.
                    CameraPreviewDimensions(w, h)
                }
                CameraPreviewScaleMode.FIT_CENTER -> {
                    // FIT_CENTER passes false and CENTER_CROP passes true to the same scaling
                    // helper.
                    ScaleUtils.computeScaledSize(w, h, availableWidth, availableHeight, false)
                }
                CameraPreviewScaleMode.CENTER_CROP -> {
                    ScaleUtils.computeScaledSize(w, h, availableWidth, availableHeight, true)
                }
            }
        }
        // The offsets centre the surface and go negative when it is larger: for example, 1080 wide
        // in 1000 gives cleft -40, spanning -40 to 1040.
        val cleft = (availableWidth - size.width) / 2
        val ctop = (availableHeight - size.height) / 2
        surfaceView.layout(cleft, ctop, cleft + size.width, ctop + size.height)
    }

    /** Mirrors the preview horizontally unless the texture pipeline displays it. */
    fun setPreviewMirrorEnabled(enabled: Boolean) {
        if (previewMirror == enabled) return
        previewMirror = enabled
        applyPreviewState()
    }

    /** Shows or hides the preview output. */
    fun setPreviewOutputEnabled(enabled: Boolean) {
        if (previewOutput == enabled) return
        previewOutput = enabled
        applyPreviewState()
    }

    /** Sets the scale mode and lays the preview out again. */
    fun setScaleMode(mode: CameraPreviewScaleMode) {
        if (scaleMode == mode) return
        scaleMode = mode
        // Only the layout depends on the scale mode, so the transform isn't reapplied.
        requestLayout()
    }

    /** Configures whether texture pipeline display is active. */
    fun setTexturePipelineDisplayEnabled(enabled: Boolean) {
        if (texturePipelineDisplay == enabled) return
        texturePipelineDisplay = enabled
        // Both the transform and the layout read this flag, so both are refreshed.
        applyPreviewState()
        requestLayout()
    }
}
