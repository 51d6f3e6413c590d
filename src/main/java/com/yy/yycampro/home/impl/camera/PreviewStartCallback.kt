/*
 * Handles the outcome of starting a preview. Errors fail the future or, when failOnError is false,
 * complete it with the mapped failure value. Without errors, a reused preview with a renderer
 * waits for the handle's ready future, a reused one without a renderer finishes at once, and a new
 * one completes with 0.
 */
package com.yy.yycampro.home.impl.camera

import java.util.concurrent.CompletableFuture
import unnamed.PreviewHandle

class PreviewStartCallback(
    val reuse: Boolean,
    val adapter: LegacyThunderCameraAdapter,
    val timeout: Long,
    val future: CompletableFuture<Any?>,
    val failOnError: Boolean
) : (PreviewHandle?, Throwable?) -> Unit {

    override fun invoke(em: PreviewHandle?, error: Throwable?) {
        val result = em
        if (error != null) {
            if (failOnError) {
                future.completeExceptionally(error)
            } else {
                future.complete(LegacyThunderCameraAdapter.logAndMapFailure(error))
            }
        } else if (reuse && adapter.previewRenderer != null) {
            try {
                // A null handle makes the !! throw, and the catch sends that through the same
                // failOnError choice as a reported error.
                result!!.getReady().whenComplete(PreviewReadyCallback(adapter, timeout, future, failOnError))
            } catch (throwable: Throwable) {
                if (failOnError) {
                    future.completeExceptionally(throwable)
                } else {
                    future.complete(LegacyThunderCameraAdapter.logAndMapFailure(throwable))
                }
            }
        } else if (reuse) {
            adapter.completePreviewStart(timeout, future)
        } else {
            future.complete(0)
        }
    }
}
