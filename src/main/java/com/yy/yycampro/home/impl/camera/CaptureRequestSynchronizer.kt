/*
 * Merges capture requests so that only one thread at a time applies them to the controller. Each
 * caller stores its request under the controller's lock, and the caller that finds the controller
 * idle becomes the worker. The worker keeps applying the newest stored request until none is left
 * and passes each non-zero result to the applier.
 */
package com.yy.yycampro.home.impl.camera

import unnamed.CameraParameterSnapshot

internal class CaptureRequestSynchronizer(private val receiver: CaptureRequestController) {
    fun synchronize(captureMode: CameraParameterSnapshot, sessionGeneration: Int) {
        val request = CaptureRequestController.CaptureRequest2(captureMode, sessionGeneration)
        synchronized(receiver.lock) {
            // A request equal to the one now being applied is dropped when nothing else is queued,
            // so the same mode and generation is not queued twice.
            if (receiver.pendingRequest == request && receiver.appliedRequest == null) {
                return
            }
            receiver.appliedRequest = request
            // The thread already looping will pick up this request; an older queued request is
            // overwritten.
            if (receiver.busy) {
                return
            }
            receiver.busy = true
        }
        while (true) {
            val current = synchronized(receiver.lock) {
                val next = receiver.appliedRequest
                // Clearing busy under the same lock as this check means any request stored
                // afterwards finds busy false and starts its own loop.
                if (next == null) {
                    receiver.pendingRequest = null
                    receiver.busy = false
                    return
                }
                receiver.appliedRequest = null
                receiver.pendingRequest = next
                next
            }
            // An exception from dispatch becomes -1, so the loop goes on and the applier
            // receives the failure like any other non-zero code.
            val result = try {
                receiver.dispatch(current)
            } catch (e: Exception) {
                -1
            }
            if (result != 0) {
                runCatching { receiver.applier(result) }
            }
        }
    }
}
