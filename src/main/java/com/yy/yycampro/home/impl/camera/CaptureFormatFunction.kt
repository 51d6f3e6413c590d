/*
 * Adapts the service's applyCaptureFormat to a Function1 bound to one service receiver. It takes
 * the service's call guard without waiting. While the guard is busy, calls are not queued. invoke
 * turns the requested size into physical dimensions, clears frameReady, pushes the parameters to
 * the engine, logs and returns the engine's result code.
 */
package com.yy.yycampro.home.impl.camera

import com.pelmezo.livesdk.ThunderCameraCaptureParameters
import com.yy.yycampro.camera.api.CameraCaptureOrientation
import kotlin.jvm.internal.FunctionReferenceImpl
import tv.athena.klog.api.KLog
import unnamed.CameraCaptureFormat

/**
 * Bound reference to ThunderCameraService.applyCaptureFormat: pushes the format to the engine,
 * swapping width and height in landscape, and returns -2 when the call guard is not acquired.
 */
internal class CaptureFormatFunction(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        ThunderCameraService::class.java,
        "applyCaptureFormat",
        "applyCaptureFormat(Lcom/yy/yycampro/camera/api/CameraCaptureFormat;)I",
        0,
    ),
    Function1<CameraCaptureFormat, Any?> {

    override fun invoke(format: CameraCaptureFormat): Int {
        // A receiver that is not a ThunderCameraService throws before the guard is touched.
        val service = receiver as ThunderCameraService
        if (!service.callLock.tryAcquire()) return -2
        return try {
            val landscape = service.getCaptureOrientation() == CameraCaptureOrientation.LANDSCAPE
            // For example, 1280x720 requested in landscape is sent as width 720 and height 1280.
            val captureWidth = if (landscape) format.height else format.width
            val captureHeight = if (landscape) format.width else format.height
            // The flag is cleared before the engine call, so it stays false even if that call
            // throws.
            service.frameReady = false
            service.engine.setVideoCaptureParameters(
                ThunderCameraCaptureParameters().apply {
                    captureResolutionWidth = captureWidth
                    captureResolutionHeight = captureHeight
                    captureFrameRate = format.fps
                    // The bitrate is the same for every format; only size and frame rate come from
                    // the argument.
                    encodeBitRate = 4_000
                },
            ).also { result ->
                KLog.i("YYCamera-Thunder", "applyCaptureFormat physical=${captureWidth}x$captureHeight@${format.fps} result=$result")
            }
        } finally {
            // Releasing in finally keeps an engine exception from leaving the guard held, which
            // would make every later call return -2.
            service.callLock.release()
        }
    }
}
