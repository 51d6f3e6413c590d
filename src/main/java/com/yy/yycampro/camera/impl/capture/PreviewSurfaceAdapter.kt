/*
 * Connects a CameraPreviewView to the preview binder. It pushes session config into the view,
 * registers the holder callback and the layout listener that forward surface events, and reports
 * view and surface sizes. applyConfig always switches the view to texture-pipeline display before
 * setting the size, scale mode, output and mirror state.
 */
package com.yy.yycampro.camera.impl.capture

import android.view.Surface

import com.yy.yycampro.camera.api.CameraPreviewScaleMode

import unnamed.LayoutChangeDispatcher
import unnamed.PreviewSurfaceHost
import unnamed.VideoSessionConfig

/**
 * PreviewSurfaceHost backed by the SurfaceView of a CameraPreviewView.
 */
internal class PreviewSurfaceAdapter(@JvmField val previewView: CameraPreviewView) : PreviewSurfaceHost {

    /** Applies the frame size, scale mode, output and mirror state to the view. */
    override fun applyConfig(config: VideoSessionConfig, previewOutputEnabled: Boolean, mirrorEnabled: Boolean) {
        val pv = previewView
        pv.setTexturePipelineDisplayEnabled(true)
        val cw = config.width
        val ch = config.height
        // The frame size is stored only when it changes, and requestLayout is needed because
        // onLayout reads these fields.
        if (pv.frameWidth != cw || pv.frameHeight != ch) {
            pv.frameWidth = cw
            pv.frameHeight = ch
            pv.requestLayout()
        }
        pv.setScaleMode(config.previewScaleMode)
        pv.setPreviewOutputEnabled(previewOutputEnabled)
        pv.setPreviewMirrorEnabled(mirrorEnabled)
    }

    /** Registers the surface callback and the layout listener; both are removed again if registration fails. */
    override fun bindSurface(callbacks: SurfaceBindingArgs): SurfaceListenerBinding {
        val pv = previewView
        val holder = pv.surfaceView.holder
        val ca = SurfaceHolderCallback(callbacks)
        val lc = LayoutChangeDispatcher(callbacks, LayoutChangeDispatcher.KIND_BIND_SURFACE)
        try {
            // If either add throws, both are removed before rethrowing, even one that was never
            // added, so no half-registered binding remains.
            holder.addCallback(ca)
            pv.addOnLayoutChangeListener(lc)
        } catch (error: Throwable) {
            holder.removeCallback(ca)
            pv.removeOnLayoutChangeListener(lc)
            throw error
        }
        // The binding keeps the holder, callback, this adapter and the layout listener together.
        return SurfaceListenerBinding(holder, ca, this, lc)
    }

    /** Returns a lightweight descriptor of the surface. */
    override fun snapshot(config: VideoSessionConfig): CameraPreviewSnapshot {
        val pv = previewView
        val sv = pv.surfaceView
        val surface = sv.holder.surface
        val vw = pv.width
        val vh = pv.height
        val sw = sv.width
        val sh = sv.height
        // The surface size is read from the SurfaceView's own width and height, the same as sw and
        // sh.
        val sfw = sv.width
        val sfh = sv.height
        val sfv = surface.isValid
        val display = pv.display
        // With no display the rotation defaults to ROTATION_0; the rotation constants map to
        // degrees, so for example ROTATION_270 gives 270.
        val rot = display?.rotation ?: Surface.ROTATION_0
        val deg = when (rot) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        val mode: CameraPreviewScaleMode = config.previewScaleMode
        return CameraPreviewSnapshot(vw, vh, sw, sh, sfw, sfh, surface, sfv, deg, mode)
    }

}
