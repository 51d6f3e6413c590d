/*
 * Same function-value wrapper around AppCameraAdapter.start as StartCameraReferenceA: each
 * argument goes straight through, and the adapter's future is returned as is.
 */
package com.yy.yycampro.home.impl.camera

import java.util.concurrent.CompletableFuture
import unnamed.CameraCaptureConfig
import unnamed.CameraStartResult

internal class StartCameraReferenceB(private val receiver: AppCameraAdapter) :
    (CameraCaptureConfig, Function0<Unit>, Function0<Unit>) -> CompletableFuture<CameraStartResult> {
    override fun invoke(p1: CameraCaptureConfig, p2: Function0<Unit>, p3: Function0<Unit>): CompletableFuture<CameraStartResult> {
        return receiver.start(p1, p2, p3)
    }
}
