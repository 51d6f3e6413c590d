/*
 * Wraps one Camera2QrPreviewView behind the preview service interface and holds it only through a
 * weak reference, so the service never keeps the view alive. createPreviewView only builds a view.
 * The caller must hand that view to bindPreviewView before the start, stop, switch and frame calls
 * do anything. Each of those calls reads the reference and quietly does nothing, or returns null
 * or false, when nothing is bound or the view has been collected. stopPreview and the reopen
 * branch of switchCamera tear down in the same order: capture session, then device, then
 * background thread.
 */
package com.yy.yycampro.home.impl.camera

import android.content.Context
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.view.View
import com.yy.yycampro.baselib.api.home.ICameraPreviewService
import com.yy.yycampro.home.main.ui.view.Camera2QrPreviewView
import java.lang.ref.WeakReference
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog

/**
 * 相机预览服务实现
 * 使用 WeakReference 持有 Camera2QrPreviewView，防止内存泄漏
 */
@ServiceRegister(serviceInterface = ICameraPreviewService::class)
class CameraPreviewServiceImpl : ICameraPreviewService {

    private var previewViewRef: WeakReference<Camera2QrPreviewView>? = null

    /**
     * 创建预览视图
     */
    override fun createPreviewView(context: Context): View {
        return Camera2QrPreviewView(context)
    }

    /**
     * 绑定预览视图
     */
    override fun bindPreviewView(view: View?) {
        // Passing null or any other View type clears the binding instead of keeping the old view.
        previewViewRef = (view as? Camera2QrPreviewView)?.let { WeakReference(it) }
    }

    /**
     * 启动相机预览
     */
    override fun startPreview() {
        previewViewRef?.get()?.startCamera()
    }

    /**
     * 停止相机预览
     */
    override fun stopPreview() {
        val view = previewViewRef?.get() ?: return
        KLog.i("Camera2PreviewView", "stopCamera")
        // The flag is cleared first, so a later switchCamera only records the new lens and does
        // not reopen the camera.
        view.cameraRequested = false
        view.closeCaptureSession()
        view.cameraDevice?.close()
        view.cameraDevice = null
        // The background thread is stopped last, after the session and device that may still post
        // work to it are closed.
        view.stopBackgroundThread()
    }

    /**
     * 释放预览资源
     */
    override fun releasePreview() {
        val view = previewViewRef?.get()
        if (view != null) {
            view.releaseCamera()
        }
        // After release, a new bindPreviewView call is needed before any other call has an effect.
        previewViewRef?.clear()
        previewViewRef = null
    }

    /**
     * 切换前后摄像头
     */
    override fun switchCamera() {
        val view = previewViewRef?.get() ?: return
        // This runs before the lookup, so it also happens when the target lens then turns out to
        // be missing.
        view.ensureCameraIds()
        // A back lens goes to the front one, and any other facing value goes to the back one.
        val targetFacing = if (view.lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
            CameraCharacteristics.LENS_FACING_FRONT
        } else {
            CameraCharacteristics.LENS_FACING_BACK
        }
        val targetCameraId = view.getCameraIdForLensFacing(targetFacing)
        if (targetCameraId == null) {
            // lensFacing and cameraId stay unchanged, so the current lens keeps running.
            view.dispatchError(2, "Requested camera lens is unavailable")
            return
        }
        KLog.i("Camera2PreviewView", "switchCamera lensFacing=${view.lensFacing}->$targetFacing")
        view.lensFacing = targetFacing
        view.cameraId = targetCameraId
        // 预览进行中时按新镜头重新打开相机
        if (view.cameraRequested && view.textureView.isAvailable) {
            view.closeCaptureSession()
            view.cameraDevice?.close()
            view.cameraDevice = null
            view.stopBackgroundThread()
            // The camera reopens at the view's current laid-out size.
            view.openCameraIfReady(view.width, view.height)
        }
    }

    /**
     * 获取预览视图
     */
    override fun getPreviewView(): View? {
        return previewViewRef?.get()
    }

    /**
     * 当前摄像头是否为前置
     */
    override fun isFrontCamera(): Boolean {
        // Returns false when no view is bound.
        return previewViewRef?.get()?.lensFacing == CameraCharacteristics.LENS_FACING_FRONT
    }

    /**
     * 获取当前相机预览帧的 Bitmap
     *
     * @return 当前帧的 Bitmap，如果无法获取则返回 null
     */
    override fun getCurrentFrameBitmap(): Bitmap? {
        return previewViewRef?.get()?.getCurrentFrameBitmap()
    }

    /**
     * 从 textureView 按指定尺寸捕获帧
     *
     * @param width 目标宽度
     * @param height 目标高度
     * @return 当前帧的 Bitmap，如果无法获取则返回 null
     */
    override fun getCurrentFrameBitmap(width: Int, height: Int): Bitmap? {
        val view = previewViewRef?.get() ?: return null
        // Returns null for a zero or negative size instead of asking TextureView for an empty
        // bitmap.
        if (!view.textureView.isAvailable || width <= 0 || height <= 0) return null
        return view.textureView.getBitmap(width, height)
    }
}
