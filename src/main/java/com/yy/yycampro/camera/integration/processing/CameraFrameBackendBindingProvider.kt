/*
 * Function object that returns whatever binding the shared AtomicReference holds at call time, so
 * each call sees the latest value, possibly null.
 */
package com.yy.yycampro.camera.integration.processing

import java.util.concurrent.atomic.AtomicReference
import unnamed.CameraFrameBackendBinding

private class CameraFrameBackendBindingProvider(
    private val bindingHolder: AtomicReference<CameraFrameBackendBinding?>,
) : () -> CameraFrameBackendBinding? {
    override fun invoke(): CameraFrameBackendBinding? = bindingHolder.get()
}
