/*
 * Ends a port's frame request once its scheduled render has run or failed to run: the port forgets
 * the request, and a render that never ran (executor closed, cancelled) fails the caller's future.
 * A render that ran has completed that future itself.
 */
package com.yy.yycampro.video.pipeline

import java.util.concurrent.CompletableFuture

class SubmitCompletion(
    val kind: Int,
    val port: VideoGlPipeline.InputPort,
    val request: CompletableFuture<*>,
) : (Any?, Throwable?) -> Unit {
    override fun invoke(value: Any?, error: Throwable?) {
        if (port.pendingSubmit === request) {
            port.pendingSubmit = null
            port.scheduledFuture = null
        }
        if (error != null) {
            port.frameRequest = null
            request.completeExceptionally(error)
        }
    }
}
