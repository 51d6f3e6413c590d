/*
 * Defines the camera capture contract, combining video source, frame observer, camera control and
 * video capture controller roles. UI code watches the `state` lifecycle flow while setting up a
 * preview view or local canvas, choosing the front or back camera, and starting, stopping or
 * releasing capture. Most operations report an `Int` status code. Read-only flags, performance and
 * debug snapshots, and handler registration expose the current camera condition to callers.
 */
package com.yy.yycampro.camera.api

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import kotlinx.coroutines.flow.StateFlow
import unnamed.CameraCaptureConfig
import unnamed.CameraCaptureDebugInfo
import unnamed.CameraCapturePerformanceInfo
import unnamed.CameraControl
import unnamed.FrameObserverHost
import unnamed.VideoCaptureController
import unnamed.VideoSourceControl
import unnamed.ViewCallbacks

public interface ICameraCaptureService : VideoSourceControl, FrameObserverHost, CameraControl,
    VideoCaptureController {

    /**
     * 统一生命周期状态流，UI 以该状态机观察采集进度。
     */
    public val state: StateFlow<CameraCaptureState>

    /**
     * 按 ID 选择摄像头；默认实现不做选择，直接返回 -3。
     */
    public fun selectCameraById(id: String): Int = -3

    /**
     * 返回平台预览控件。
     */
    public fun getPreviewView(context: Context): View

    /**
     * 选择目标摄像头。
     */
    public fun selectCamera(front: Boolean): Int

    /**
     * 配置本地摄像头通路。
     */
    public fun setLocalVideoCanvas(
        context: Context,
        canvas: View?,
        options: CameraCaptureConfig
    ): Int

    /**
     * Sets how the local canvas scales the preview and returns a status code like the other
     * setters.
     */
    public fun setLocalCanvasScaleMode(mode: CameraPreviewScaleMode): Int

    /**
     * Mirror and preview output toggles are separate, so each can be changed without touching the
     * other.
     */
    public fun setPreviewMirrorEnabled(enabled: Boolean): Int
    public fun setPreviewOutputEnabled(enabled: Boolean): Int

    /**
     * 切换摄像头。
     */
    public fun switchCamera(): Int

    /**
     * 取最后画面帧。
     */
    public fun getCurrentFrameBitmap(): Bitmap?

    public fun startCapture(): Int

    public fun stopCapture(): Int

    public fun release()

    /**
     * 当前摄像头是否处于开启态。
     */
    public val isCameraOpen: Boolean

    /**
     * 当前摄像头是否正在切换。
     */
    public val isCameraSwitching: Boolean

    /**
     * 当前是否是前置摄像头。
     */
    public val isFrontCamera: Boolean

    /**
     * 采集性能快照。
     */
    public val performanceInfo: CameraCapturePerformanceInfo?
    public val debugInfo: CameraCaptureDebugInfo?

    public fun addCameraEventHandler(handler: ViewCallbacks)
    /**
     * Counterpart of `addCameraEventHandler`; handlers stay registered until removed here.
     */
    public fun removeCameraEventHandler(handler: ViewCallbacks)
}
