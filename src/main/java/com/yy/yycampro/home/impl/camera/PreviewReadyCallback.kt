/*
 * Final step of a reused preview start: once the handle is ready, hands the same start time and
 * future to completePreviewStart; an error follows the failOnError choice.
 */
package com.yy.yycampro.home.impl.camera

import java.util.concurrent.CompletableFuture
import unnamed.PreviewReadyState

class PreviewReadyCallback(
    val adapter: LegacyThunderCameraAdapter,
    val startTime: Long,
    val future: CompletableFuture<Any?>,
    val failOnError: Boolean
) : (PreviewReadyState?, Throwable?) -> Unit {

    override fun invoke(result: PreviewReadyState?, error: Throwable?) {
        if (error != null) {
            if (failOnError) {
                future.completeExceptionally(error)
            } else {
                future.complete(LegacyThunderCameraAdapter.logAndMapFailure(error))
            }
        } else {
            adapter.completePreviewStart(startTime, future)
        }
    }
}
