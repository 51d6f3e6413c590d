/*
 * The app camera controller: the camera side the beauty effect engine works on (through
 * ThunderEngineAdapter), backed by the home screen's live ThunderImpl and its ThunderEngine. The
 * capture registry tells preview listeners when the Thunder preview starts and stops and answers
 * the capture orientation, the lens and I420-to-NV21 conversions; the frame and texture observers
 * are registered on the engine, which calls them with its captured frames and camera textures.
 */
package com.yy.yycampro.home.impl.camera

import com.pelmezo.livesdk.video.ThunderVideoCaptureObserver
import com.pelmezo.livesdk.video.ThunderVideoFrame
import com.pelmezo.livesdk.video.VideoTextureFrameObserver
import com.yy.yycampro.home.impl.thunder.ThunderImpl
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.api.IAthGPUProcess
import tv.athena.live.beauty.innovation.adapter.api.IAthVideoCaptureObserver
import tv.athena.live.videoeffect.engine.CameraFrameYuvConverter
import unnamed.PreviewListener
import unnamed.PreviewStateCallback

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

    /** The engine's captured camera frames go to [observer]; null takes the registration back. */
    fun registerFrameObserver(observer: IAthVideoCaptureObserver?) {
        KLog.i(TAG, "registerFrameObserver: $observer")
        thunder.engine?.registerVideoCaptureFrameObserver(observer?.let {
            object : ThunderVideoCaptureObserver() {
                override fun onCaptureVideoFrame(frame: ThunderVideoFrame) {
                    val mirror = thunder.isFrontCamera() && thunder.isCameraPreviewMirrorEnabled()
                    it.onCaptureVideoFrame(frame.mYuvWidth, frame.mYuvHeight, frame.mYUVCaptureBuffer, mirror,
                        System.currentTimeMillis(), false)
                }
            }
        })
    }

    /** The engine's camera texture (init, frames, size, teardown) goes to [process]; null takes it back. */
    fun registerTextureObserver(process: IAthGPUProcess?) {
        KLog.i(TAG, "registerTextureObserver: $process")
        thunder.engine?.registerVideoCaptureTextureFrameObserver(process?.let {
            object : VideoTextureFrameObserver() {
                override fun onInit(textureTarget: Int, width: Int, height: Int) = it.onInit(textureTarget, width, height)

                override fun onOutputSizeChanged(width: Int, height: Int) = it.onOutputSizeChanged(width, height)

                override fun onDraw(frame: ThunderVideoFrame) = it.onDraw(frame.mTextureId, frame.mTextureCoord, null, frame.mIndex)

                override fun onDestroy() = it.onDestroy()
            }
        })
    }

    private companion object {
        const val TAG = "AppCameraController"
    }
}
