/*
 * Wraps AppCameraAdapter.start as a three-argument function value, so the start call can be held
 * as an object. It passes the config and both callbacks through unchanged and returns the
 * adapter's future.
 */
package com.yy.yycampro.home.impl.camera

import java.util.concurrent.CompletableFuture
import unnamed.CameraCaptureConfig
import unnamed.CameraStartResult

internal class StartCameraReferenceA(private val receiver: AppCameraAdapter) :
    (CameraCaptureConfig, Function0<Unit>, Function0<Unit>) -> CompletableFuture<CameraStartResult> {
    /**
     * start 委托至 receiver.start。
     */
    override fun invoke(p1: CameraCaptureConfig, p2: Function0<Unit>, p3: Function0<Unit>): CompletableFuture<CameraStartResult> {
        return receiver.start(p1, p2, p3)
    }
}
