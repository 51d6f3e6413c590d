/*
 * Handles each captured Thunder frame in two steps: it first writes a stamp of the frame's index
 * and camera flag into a 128-slot ring, which onDraw reads back by the same index, then it
 * forwards the frame's YUV buffer as an NV21 event to the camera YUV observer. The forwarding is
 * timed under FrameTracer's "YUV" stage.
 */
package com.yy.yycampro.home.impl.thunder.texture

import android.graphics.ImageFormat
import com.pelmezo.livesdk.video.ThunderVideoCaptureObserver
import com.pelmezo.livesdk.video.ThunderVideoFrame
import com.yy.yycampro.camera.integration.processing.ProductionFrameBackendType
import unnamed.BeautyEvent
import unnamed.FrameTracer

/**
 * Thin delegate that receives YUV and captured frames from the Thunder SDK
 * and forwards them to the registered callbacks.
 */
class CaptureFrameObserver(val bridge: VideoFrameBridge) : ThunderVideoCaptureObserver() {

    override fun onCaptureVideoFrame(videoFrame: ThunderVideoFrame?) {
        if (!bridge.isBackendActive(ProductionFrameBackendType.THUNDER_CALLBACK)) return
        if (videoFrame == null) return
        // The slot is mIndex masked with 0x7f, the same mapping onDraw uses; for example, index
        // 130 lands in slot 2 and replaces any older stamp there.
        bridge.frameState.stamps[(videoFrame.mIndex and 0x7f).toInt()] =
            DebugPerformancePanelController.FrameStamp(
                videoFrame.mIndex,
                videoFrame.isCameraFrame
            )
        FrameTracer.beginStage("YUV")
        // The event carries both clock units: for example, 3_000_000_000 nanoseconds becomes 3000
        // milliseconds.
        val timestampNs = System.nanoTime()
        // YUV callback
        bridge.cameraYuvObserver?.onYuvFrame(
            BeautyEvent(
                videoFrame.mYuvWidth,
                videoFrame.mYuvHeight,
                ImageFormat.NV21,
                emptyList(),
                timestampNs / 1_000_000L,
                timestampNs,
                videoFrame.mIndex,
                bridge.engine?.isFrontCamera() ?: false,
                videoFrame.mWillBeRendered.get(),
                videoFrame.isCameraFrame,
                yuvData = videoFrame.mYUVCaptureBuffer
            )
        )
        FrameTracer.endStage("YUV")
    }
}
