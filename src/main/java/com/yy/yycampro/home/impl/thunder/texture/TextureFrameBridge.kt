/*
 * The TextureFrameFacade's view of a VideoFrameBridge. Composite processors join the bridge's
 * processor chain. Texture exporters are attached as export observers through a forwarder that
 * passes the export texture's init, size changes, frames and release on to the exporter. stop
 * closes the bridge's init gate, so no new texture lifecycle starts, and runs its callback once the
 * lifecycles still running have ended.
 */
package com.yy.yycampro.home.impl.thunder.texture

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.IdentityHashMap
import unnamed.FrameCompositor
import unnamed.FrameObserver
import unnamed.VideoTextureExporter

class TextureFrameBridge(val frameBridge: VideoFrameBridge) {

    /** Forwarder per registered exporter; guarded by itself. */
    private val exporters = IdentityHashMap<VideoTextureExporter, FrameObserver>()

    /** Current export texture size, 0 before the bridge's first onInit. */
    val exportWidth: Int get() = frameBridge.exportWidth
    val exportHeight: Int get() = frameBridge.exportHeight

    /** A processor added after the chain was initialized is initialized on the GL thread. */
    fun registerProcessor(processor: FrameCompositor) = frameBridge.addProcessor(processor)

    fun unregisterProcessor(processor: FrameCompositor) {
        val chain = frameBridge.processorChain
        chain.pendingInit.remove(processor)
        chain.processors.remove(processor)
    }

    /** Registering the same exporter twice does nothing. */
    fun registerExporter(exporter: VideoTextureExporter) {
        val forwarder = synchronized(exporters) {
            if (exporters.containsKey(exporter)) return
            ExportForwarder(exporter).also { exporters[exporter] = it }
        }
        frameBridge.registerExportObserver(forwarder)
    }

    fun unregisterExporter(exporter: VideoTextureExporter) {
        val forwarder = synchronized(exporters) { exporters.remove(exporter) } ?: return
        frameBridge.exportObservers.remove(forwarder)
    }

    /**
     * Closes the init gate. onStopped runs at once when no texture lifecycle is running, otherwise
     * when the last one ends (VideoFrameBridge.releaseLifecycle).
     */
    fun stop(onStopped: () -> Unit) {
        val gate = frameBridge.initGate
        val runNow = synchronized(gate.lock) {
            gate.stopped = true
            if (gate.tokens.isEmpty()) {
                true
            } else {
                frameBridge.stopWaiters.add(onStopped)
                false
            }
        }
        if (runNow) onStopped()
    }

    /**
     * The bridge hands export observers no transform matrix, so the exporter gets the identity.
     */
    private class ExportForwarder(val exporter: VideoTextureExporter) : FrameObserver {
        private val identity = identityMatrix()

        override fun onTextureInit(textureId: Int, width: Int, height: Int) {
            exporter.onTextureInit(textureId, width, height)
        }

        override fun onTextureSizeChanged(width: Int, height: Int) {
            exporter.onTextureSizeChanged(width, height)
        }

        override fun onTextureAvailable(
            textureId: Int,
            textureTarget: Int,
            texMatrix: FloatBuffer?,
            width: Int,
            height: Int,
            timestamp: Long,
            frameIndex: Long
        ) {
            exporter.onTextureFrame(
                textureId, textureTarget, texMatrix ?: identity.also { it.position(0) },
                width, height, timestamp, frameIndex
            )
        }

        override fun release() {
            exporter.onTextureDestroyed()
        }
    }

    private companion object {
        fun identityMatrix(): FloatBuffer =
            ByteBuffer.allocateDirect(VideoFrameBridge.IDENTITY_MATRIX.size * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .apply {
                    put(VideoFrameBridge.IDENTITY_MATRIX)
                    position(0)
                }
    }
}
