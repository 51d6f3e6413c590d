/*
 * Adapts the camera API to two services looked up through AxisCenter: most calls forward to
 * IThunderApi and return a fixed fallback (false, -1, -1.0f or 0.0f) when that service is absent.
 * The zoom and exposure setters first record the new value in ICameraProSetService and then apply
 * it through IThunderApi. Exposure is read back from that settings service, not from the camera.
 * Both services are resolved lazily once and cached. Locking focus and exposure from the main
 * thread goes through a single worker thread with a bounded wait.
 */
package com.yy.yycampro.home.main.beauty.adapter

import android.graphics.Bitmap
import android.os.Looper

import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.ui.bottom.ICameraProSetService

import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.api.IYLKCameraApi

import unnamed.AxisCenter
import unnamed.CameraEventCallback

@ServiceRegister(serviceInterface = IYLKCameraApi::class)
class YLKCameraAdapter : IYLKCameraApi {

    /**
     * Resolved on first access and then kept; if the lookup returns null, every forwarding method
     * keeps returning its fallback for the life of this adapter.
     */
    private val iThunderApi: IThunderApi? by lazy {
        lookupThunderApi()
    }

    /**
     * Cached the same way and used only by the setters to record zoom and EV values.
     */
    private val iCameraProSetApi: ICameraProSetService? by lazy {
        lookupCameraProSetService()
    }

    /**
     * With a single worker, main-thread lock commands run one at a time in submission order. A
     * command that has timed out still occupies the thread and delays the next one.
     */
    private val cameraCommandExecutor = Executors.newSingleThreadExecutor { runnable ->
        createCommandThread(runnable)
    }

    override fun isFrontCamera(): Boolean {
        return iThunderApi?.isFrontCamera() ?: false
    }

    override fun switchCamera(): Int {
        return iThunderApi?.switchCamera() ?: -1
    }


    override fun setCameraRecoveryStateEnable(enable: Boolean) {
        iThunderApi?.setCameraRecoveryStateEnable(enable)
    }


    override fun captureLocalScreenShot(): Bitmap? {
        return iThunderApi?.getCurThunderVideoFrame()
    }


    /**
     * Logs the request only; the flag is not passed on.
     */
    override fun enableMirror(enable: Boolean) {
        KLog.i("CameraProSetViewModel", "ignore legacy beauty enableMirror: enable=$enable")
    }


    override fun addCameraEventHandler(handler: CameraEventCallback) {
        iThunderApi?.addCameraEventHandler(handler)
    }


    override fun removeCameraEventHandler(handler: CameraEventCallback) {
        iThunderApi?.removeCameraEventHandler(handler)
    }


    override fun isCameraFocusSupported(): Boolean {
        return iThunderApi?.isCameraFocusSupported() ?: false
    }


    override fun getMaxZoom(): Float {
        return iThunderApi?.getMaxZoom() ?: 0.0f
    }


    override fun getCameraExposureCompensation(): Float {
        // Looked up again on every call instead of using the cached field; when the service or its
        // value is null, the result is 0.33f.
        val value = AxisCenter.getService(ICameraProSetService::class.java)?.getEvValue()?.evValue
        KLog.i("CameraProSetViewModel", "YLKCameraAdapter getCameraExposureCompensation $value")
        return value ?: 0.33f
    }


    override fun isCameraFocusAndExposureModeLocked(): Boolean {
        return iThunderApi?.isCameraFocusAndExposureModeLocked() ?: false
    }


    override fun setZoom(zoom: Float): Float {
        // The value is recorded before it is applied, so it is stored even when the camera service
        // is missing and -1.0f is returned.
        iCameraProSetApi?.updateZoomValue(zoom)
        return iThunderApi?.setZoom(zoom) ?: -1.0f
    }


    override fun setCameraFocusPositionInPreview(posX: Float, posY: Float): Int {
        return iThunderApi?.setCameraFocusPositionInPreview(posX, posY) ?: -1
    }


    override fun setCameraExposureCompensation(compensation: Float): Int {
        KLog.i("CameraProSetViewModel", "YLKCameraAdapter setCameraExposureCompensation $compensation")
        // Same order as setZoom: the settings service is updated even when the camera call fails
        // or is skipped.
        iCameraProSetApi?.updateEvValue(compensation)
        return iThunderApi?.setCameraExposureCompensation(compensation) ?: -1
    }


    override fun setCameraFocusAndExposureModeLocked(enable: Boolean): Int {
        // Returns -1 without a camera service. Off the main thread the camera call is made
        // directly and may block the caller for as long as it takes.
        val api = iThunderApi ?: return -1
        // On the main thread the command runs on the executor and is waited for only briefly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            val future = cameraCommandExecutor.submit(
                Callable {
                    val start = System.currentTimeMillis()
                    val result = api.setCameraFocusAndExposureModeLocked(enable)
                    KLog.i(
                        "CameraProSetViewModel",
                        "YLKCameraAdapter setCameraFocusAndExposureModeLocked result=$result enable=$enable cost=${System.currentTimeMillis() - start}ms"
                    )
                    result
                }
            )
            return try {
                // Waits at most 80 ms. For example, a command that takes 120 ms returns -1 to the
                // caller at 80 ms while the worker finishes it, so the lock state can still change
                // after -1 is reported.
                future.get(MAIN_THREAD_CAMERA_COMMAND_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            } catch (e: TimeoutException) {
                KLog.w(
                    "CameraProSetViewModel",
                    "YLKCameraAdapter setCameraFocusAndExposureModeLocked timeout on main thread, command still running enable=$enable"
                )
                -1
            } catch (e: Exception) {
                KLog.e("CameraProSetViewModel", "YLKCameraAdapter setCameraFocusAndExposureModeLocked failed enable=$enable", e)
                -1
            }
        }

        // The direct path, used when the caller is not on the main thread.
        return api.setCameraFocusAndExposureModeLocked(enable)
    }

    companion object {
        /**
         * Upper bound, in milliseconds, that a main-thread caller blocks in
         * setCameraFocusAndExposureModeLocked.
         */
        private const val MAIN_THREAD_CAMERA_COMMAND_TIMEOUT_MS = 80L

        @JvmStatic
        fun lookupThunderApi(): IThunderApi? {
            return AxisCenter.getService(IThunderApi::class.java)
        }

        @JvmStatic
        fun lookupCameraProSetService(): ICameraProSetService? {
            return AxisCenter.getService(ICameraProSetService::class.java)
        }

        // Also ServiceThreadFactory kind 9's thread.
        @JvmStatic
        fun createCommandThread(runnable: Runnable): Thread {
            return Thread(runnable, "YLKCameraCommand")
        }
    }
}
