/*
 * Adapts the GpuFilter callbacks onto a VideoOverlayProcessor, forwarding nearly every call to the
 * delegate. Both frame entry points ignore the vertex buffer they receive and call prepareFrame.
 * drawWithTransform passes the given output geometry with true. drawBuffer builds a
 * CameraProcessOutputGeometry from width and height and passes false. onOutputSizeChanged does
 * nothing.
 */
package com.yy.yycampro.home.impl.thunder.texture.processor

import java.nio.FloatBuffer
import unnamed.CameraProcessOutputGeometry
import unnamed.GpuFilter

class OverlayLayerRenderer(
    private val delegate: VideoOverlayProcessor
) : GpuFilter {
    // GpuFilter's parameter names are generic; FrameCompositor passes (textureTarget, width, height).
    override fun onInit(textureTarget: Int, width: Int, height: Int) {
        delegate.onInit(textureTarget, width, height)
    }

    override val isInitialized: Boolean
        get() = delegate.initialized

    /** targets holds the layer ids the compositor draws itself; every other layer is drawn here. */
    override fun updateTargets(targets: Set<*>, width: Int, height: Int) {
        delegate.drawUnordered(targets.filterIsInstance<String>().toSet(), width, height)
    }

    override fun drawWithTransform(
        textureId: Int,
        vertexBuffer: FloatBuffer?,
        width: Int,
        height: Int,
        geometry: CameraProcessOutputGeometry
    ) {
        delegate.prepareFrame(textureId, width, height, geometry, true)
    }

    override fun drawBuffer(textureId: Int, vertexBuffer: FloatBuffer?, width: Int, height: Int) {
        delegate.prepareFrame(textureId, width, height, CameraProcessOutputGeometry(width, height), false)
    }

    /**
     * Draws a single layer chosen by id. It returns false without drawing when the delegate is
     * disabled or uninitialized, or when no renderable state has that id; otherwise it returns
     * drawState's result.
     */
    override fun setBoolParam(width: Int, height: Int, layerId: String): Boolean {
        if (!delegate.enabled || !delegate.initialized) {
            delegate.logThrottle.logThrottled(
                "draw_layer_disabled",
                "drawLayer skipped id=$layerId enabled=${delegate.enabled} " +
                    "initialized=${delegate.initialized} size=${width}x$height"
            )
            return false
        }
        val state = delegate.renderableStates.firstOrNull { it.layerId == layerId }
        if (state == null) {
            // The throttle key includes the id, so each missing id is throttled separately, while
            // the disabled case shares one key.
            delegate.logThrottle.logThrottled(
                "draw_layer_missing_$layerId",
                "drawLayer skipped: state not found id=$layerId renderableIds=${delegate.renderableStates.map { it.layerId }}"
            )
            return false
        }
        return delegate.drawState(state, width, height)
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        // no-op
    }

    override fun onDestroy() {
        delegate.onDestroy()
    }
}
