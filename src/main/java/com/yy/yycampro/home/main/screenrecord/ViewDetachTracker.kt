/*
 * Keeps detach requests keyed by View identity; finishDetach runs the action, then removes the
 * listener and entry and completes the future, or on failure marks the request inactive and fails
 * its future while leaving it registered.
 */
package com.yy.yycampro.home.main.screenrecord

import android.view.View
import java.util.IdentityHashMap
import java.util.concurrent.CompletableFuture
import unnamed.DetachAction

/** 跟踪View的分离请求，分离后执行一次清理。 */
class ViewDetachTracker {
    class DetachRequest(
        val view: View,
        val action: DetachAction,
    ) {
        lateinit var detachListener: View.OnAttachStateChangeListener
        var active = false
        var completion = CompletableFuture<Unit>()
    }

    val pendingViews = IdentityHashMap<View, DetachRequest>()

    fun finishDetach(request: DetachRequest) {
        val view = request.view
        // An identity check, so a stale request that another request has replaced for the same
        // view is ignored.
        if (pendingViews[view] !== request) return
        try {
            request.action.invoke()
        } catch (error: Throwable) {
            request.active = false
            request.completion.completeExceptionally(error)
            return
        }
        view.removeOnAttachStateChangeListener(request.detachListener)
        pendingViews.remove(view)
        request.completion.complete(Unit)
    }

}
