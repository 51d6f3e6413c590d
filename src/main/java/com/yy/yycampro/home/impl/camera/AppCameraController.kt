/*
 * The app camera controller: the camera side the beauty effect engine works on (through
 * ThunderEngineAdapter), backed by the home screen's live ThunderImpl and its ThunderEngine. The
 * capture registry tells preview listeners when the Thunder preview starts and stops and answers
 * the capture orientation, the lens and I420-to-NV21 conversions; the frame observer and the GPU
 * process are handed to the texture facade's frame bridge, which the engine calls with its
 * captured frames and camera textures.
 */
package com.yy.yycampro.home.impl.camera

import com.yy.yycampro.home.impl.thunder.ThunderImpl
import com.yy.yycampro.home.impl.thunder.texture.VideoFrameBridge
import com.yy.yycampro.home.impl.thunder.texture.VideoFrameBridgeObserver
import com.yy.yycampro.home.impl.thunder.texture.api.TextureFrameFacade
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.api.IAthGPUProcess
import tv.athena.live.beauty.innovation.adapter.api.IAthVideoCaptureObserver
import tv.athena.live.videoeffect.engine.CameraFrameYuvConverter
import unnamed.PreviewListener
import unnamed.PreviewStateCallback
import unnamed.VideoCaptureFrameAdapter

class AppCameraController(private val thunder: ThunderImpl) {

    val captureRegistry = CaptureRegistry()

    inner class CaptureRegistry {
        private val previewListeners = CopyOnWriteArrayList<PreviewListener>()

        init {
            thunder.addPreviewListener(object : PreviewStateCallback() {
                override fun onStartPreview() = previewListeners.forEach { it.onStartPreview() }

                override fun onStopPreview() = previewListeners.forEach { it.onStopPreview() }
            })
        }

        /** A listener added while the preview runs is told of the start at once. */
        fun addPreviewListener(listener: PreviewListener?) {
            if (listener == null || !previewListeners.addIfAbsent(listener)) return
            if (thunder.isCameraOpen()) listener.onStartPreview()
        }

        fun removePreviewListener(listener: PreviewListener?) {
            previewListeners.remove(listener)
        }

        fun getVideoCaptureOrientation(): Int = thunder.getVideoCaptureOrientation()

        val isFrontCamera: Boolean
            get() = thunder.isFrontCamera()

        /** 0 on success, -1 when a buffer is too small; isMirror flips each row left to right. */
        fun i420ToNV21(src: ByteArray, dst: ByteArray, width: Int, height: Int, isMirror: Boolean): Int {
            if (CameraFrameYuvConverter.YuvConverter().convertI420ToNV21(src, dst, width, height) != 0) return -1
            if (isMirror) {
                for (row in 0 until height) dst.reverse(row * width, (row + 1) * width)
                // A reversed VU row holds its pairs as UV: each pair is swapped back.
                for (row in 0 until height / 2) {
                    val start = width * height + row * width
                    dst.reverse(start, start + width)
                    for (i in start until start + width - 1 step 2) dst[i] = dst[i + 1].also { dst[i + 1] = dst[i] }
                }
            }
            return 0
        }
    }

    /**
     * The engine's frames reach the beauty through the texture facade's frame bridge: its Thunder
     * backend, built on the first registration, registers the bridge's capture and texture observers
     * with the engine.
     */
    private val frameBridge: VideoFrameBridge?
        get() = thunder.engine?.let { TextureFrameFacade.getInstance().bridge.frameBridge }

    /** The engine's captured camera frames go to [observer] through the bridge; null takes it back. */
    fun registerFrameObserver(observer: IAthVideoCaptureObserver?) {
        KLog.i(TAG, "registerFrameObserver: $observer")
        val bridge = frameBridge ?: return
        bridge.setCameraYuvFrameObserver(observer?.let { VideoCaptureFrameAdapter(it) })
        bridge.createProductionFrameBackendPort()
    }

    /**
     * The engine's camera texture (init, frames, size, teardown) goes through the bridge, whose
     * beauty stage runs [process]; null takes it back and the frames pass through unchanged.
     */
    fun registerTextureObserver(process: IAthGPUProcess?) {
        KLog.i(TAG, "registerTextureObserver: $process")
        val bridge = frameBridge ?: return
        bridge.setCameraFrameProcessor(process?.let { LegacyThunderCameraAdapter.GpuProcessFilter(it) })
        // The texture observer is built with the processor the bridge holds: once registered, a
        // new processor registers a new one in its place.
        if (bridge.captureTextureObserverRegistered) {
            bridge.engine?.registerVideoCaptureTextureFrameObserver(VideoFrameBridgeObserver(bridge, bridge.cameraFrameProcessor))
        } else {
            bridge.createProductionFrameBackendPort()
        }
    }

    private companion object {
        const val TAG = "AppCameraController"
    }
}
