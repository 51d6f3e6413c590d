/*
 * Stops Thunder's preview that a recording session started, once the float window is released.
 */
package com.yy.yycampro.home.main.screenrecord

import com.yy.yycampro.home.impl.thunder.IThunderApi
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage
import unnamed.ServiceCenter

class ProcessTrackStopper(private val sessionId: Long) : (Any?) -> CompletionStage<*> {
    override fun invoke(value: Any?): CompletionStage<*> =
        ServiceCenter.get(IThunderApi::class.java)?.stopPreviewForOwner(sessionId, true)
            ?: CompletableFuture.completedFuture(Unit)
}
