/*
 * Posts a deferred action carrying the enabled flag, the predicate and a new future to the
 * session, and returns that future to the caller.
 */
package com.yy.yycampro.camera.impl.capture

import java.util.concurrent.CompletableFuture

import unnamed.SessionCallbackAction

/**
 * Requests Camera2 NV21 demand on the camera-control path.
 */
internal class Nv21DemandSetter(private val receiver: CameraSession) : (Boolean, () -> Boolean) -> CompletableFuture<Boolean> {

    /**
     * Enqueues the requested demand; completes with false when it cannot be posted.
     */
    override fun invoke(enabled: Boolean, predicate: () -> Boolean): CompletableFuture<Boolean> {
        val result = CompletableFuture<Boolean>()
        // If postAction refuses the action, the future completes with false at once, so the caller
        // doesn't wait on an action that was never queued.
        if (!receiver.postAction(false, SessionCallbackAction(receiver, predicate, result, enabled, 1))) {
            result.complete(false)
        }
        return result
    }
}
