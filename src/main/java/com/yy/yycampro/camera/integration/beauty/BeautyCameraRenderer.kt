/*
 * Renders a beauty pass for camera frames. A caller-supplied drawing callback draws into a private
 * offscreen framebuffer, and that texture is then blitted back into whichever framebuffer was
 * bound before. Both public entry points first fill transformedUv, which the callback receives,
 * and pick the output UVs for the final blit. The framebuffer, its size and the blitter persist
 * across frames and are rebuilt only when missing or when the input size changes. Each call needs
 * a current EGL context and a bound non-default framebuffer.
 */
package com.yy.yycampro.camera.integration.beauty

import android.opengl.GLES20
import android.util.Size
import com.yy.yycampro.egl.core.GlBlitter
import com.yy.yycampro.egl.core.GlFramebuffer
import com.yy.yycampro.egl.core.GlLogger.GlLoggerDefaults
import com.yy.yycampro.egl.core.GlScaleMode
import java.nio.FloatBuffer
import kotlin.math.abs
import unnamed.CameraProcessInput
import unnamed.EglStateTracker
import unnamed.GlBuffers
import unnamed.PixelCoordinateAdapter
import unnamed.TextureUtils
import unnamed.UvBufferCallback

internal class BeautyCameraRenderer : PixelCoordinateAdapter {
    private var framebuffer: GlFramebuffer? = null
    private var framebufferSize: Size? = null
    private var blitter: GlBlitter? = null
    /**
     * Scratch buffer of four (u, v) pairs, rewritten on every call and handed to the callback only
     * as a read-only view.
     */
    private val transformedUv: FloatBuffer = GlBuffers.floatBufferOf(*FloatArray(8))
    private val defaultUv: FloatBuffer = GlBuffers.floatBufferOf(
        0f,
        1f,
        1f,
        1f,
        0f,
        0f,
        1f,
        0f,
    )
    /**
     * Holds a copy of the chosen geometry's output UVs and is reused so that no buffer is
     * allocated per frame.
     */
    private val outputUv: FloatBuffer = GlBuffers.floatBufferOf(*FloatArray(8))

    override fun mapPoint(input: CameraProcessInput, coordinates: UvBufferCallback) {
        // duplicate() gives an independent position, so reading here never moves the caller's
        // buffer; at least four (u, v) pairs are required.
        val source = checkNotNull(input.textureBuffer).duplicate()
        source.position(0)
        require(source.remaining() >= 8)
        val rotated = TextureUtils.isRotatedTexture(input)
        // Rotated textures are shifted by two vertices; others get their V axis flipped.
        repeat(8) { index ->
            var value = if (rotated) source.get((index + 4) % 8) else source.get(index)
            // Example: an unrotated source 0,0, 1,0, 0,1, 1,1 becomes 0,1, 1,1, 0,0, 1,0, which is
            // the order of defaultUv; a rotated source starts at its third vertex, so index 0
            // reads source[4].
            if (!rotated && index % 2 == 1) value = 1f - value
            transformedUv.put(index, value)
        }
        transformedUv.position(0)
        // The flip is already baked into transformedUv, so the final blit uses the plain default
        // UVs.
        renderBeauty(input, defaultUv, coordinates)
    }

    override fun convertPixelCoordinates(
        input: CameraProcessInput,
        needsPixelCorrection: Boolean,
        coordinates: UvBufferCallback,
    ) {
        val source = checkNotNull(input.textureBuffer)
        require(source.limit() >= 8)
        // Choose the geometry from the direction of the first texture edge.
        val geometry = if (!needsPixelCorrection) {
            BeautyCameraPixelGeometry.FLIP_VERTICAL
        } else {
            val horizontalSpan = abs(source.get(2) - source.get(0))
            // Example: a first edge from 0,0 to 1,0 spans 1 horizontally and 0 vertically, giving
            // IDENTITY; an edge from 0,0 to 0,1 gives ROTATE_180; equal spans fall to IDENTITY.
            if (abs(source.get(3) - source.get(1)) > horizontalSpan) {
                BeautyCameraPixelGeometry.ROTATE_180
            } else {
                BeautyCameraPixelGeometry.IDENTITY
            }
        }
        // The identity case skips rendering: the callback gets a rewound view of the input
        // coordinates and draws into whatever framebuffer the caller has bound.
        if (geometry == BeautyCameraPixelGeometry.IDENTITY) {
            val identity = source.duplicate()
            identity.position(0)
            coordinates.invoke(identity)
            return
        }
        // Other geometries fill transformedUv for the callback and supply the UVs that the final
        // blit uses.
        geometry.copyInput(source, transformedUv)
        outputUv.clear()
        outputUv.put(geometry.outputUv).position(0)
        renderBeauty(input, outputUv, coordinates)
    }

    private fun renderBeauty(
        input: CameraProcessInput,
        outputUv: FloatBuffer,
        coordinates: (FloatBuffer) -> Unit,
    ) {
        // Both snapshots are taken before anything is bound: the EGL one is compared after the
        // callback, and the framebuffer one is restored before the blit.
        val eglBeforeBeauty = captureEglState()
        val snapshot = EglStateTracker.captureFramebufferState()
        // The output target must be a non-default framebuffer, so framebuffer 0 fails here.
        check(snapshot.framebuffer > 0)
        val size = framebufferSize
        val listener = GlLoggerDefaults.logger
        if (
            size == null ||
            size.width != input.width ||
            size.height != input.height ||
            framebuffer == null
        ) {
            // The new framebuffer is created before the old one is released, so a failed creation
            // leaves the previous one in place.
            val newFramebuffer = GlFramebuffer.create(
                size = Size(input.width, input.height),
                logger = listener,
            )
            framebuffer?.release()
            framebuffer = newFramebuffer
            framebufferSize = Size(input.width, input.height)
        }
        val adapterBlitter = blitter ?: GlBlitter(
            logger = listener,
        ).also {
            it.setup()
            blitter = it
        }
        val target = checkNotNull(framebuffer)
        target.bindViewport(input.width, input.height)
        // Clears buffer binding, blending, scissor, depth, culling and color mask so the callback
        // starts from a known state; the later reset does the same for the blit.
        resetGlState()
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        // The callback draws into the bound offscreen framebuffer, and the read-only view keeps it
        // from writing into transformedUv.
        coordinates(transformedUv.asReadOnlyBuffer())
        val eglAfterCoordinates = captureEglState()
        // List equality compares element by element, so any change of display, context or surfaces
        // by the callback fails here.
        check(eglAfterCoordinates == eglBeforeBeauty) {
            "Beauty 改变了 2D 适配的 EGL"
        }
        // Rebinding the caller's framebuffer first keeps the blit from sampling and writing the
        // same texture.
        check(EglStateTracker.restoreFramebufferState(snapshot)) {
            "无法恢复 Beauty 2D 输出 FBO"
        }
        resetGlState()
        adapterBlitter.draw(
            sourceTexture = target.texture,
            sourceWidth = input.width,
            sourceHeight = input.height,
            viewportWidth = input.width,
            viewportHeight = input.height,
            matrix = outputUv,
            scaleMode = GlScaleMode.STRETCH,
        )
    }

    private fun resetGlState() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
        GLES20.glDisable(GLES20.GL_CULL_FACE)
        GLES20.glColorMask(true, true, true, true)
    }

    /**
     * Drops references without releasing GL objects, so the next render builds fresh ones.
     */
    override fun onReset() {
        framebuffer = null
        framebufferSize = null
        blitter = null
    }

    override fun release() {
        framebuffer?.release()
        framebuffer = null
        framebufferSize = null
        blitter?.let {
            it.program?.release()
            it.program = null
        }
        blitter = null
    }

    private companion object {
        /**
         * Each checkNotNull throws when no display, context or surface is current, so renderBeauty
         * cannot run without a current EGL context.
         */
        fun captureEglState(): List<Any?> {
            val egl = EglStateTracker
            return listOf(
                egl.currentId(),
                checkNotNull(egl.currentDisplay()),
                checkNotNull(egl.currentContext()),
                checkNotNull(egl.currentDrawSurface()),
                checkNotNull(egl.currentReadSurface()),
            )
        }
    }
}
