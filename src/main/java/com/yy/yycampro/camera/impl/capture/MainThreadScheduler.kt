/*
 * Runs capture actions and delayed capture timeouts on the main looper through one Handler, and
 * tells callers whether they are already on the main thread.
 */
package com.yy.yycampro.camera.impl.capture

import android.os.Handler
import android.os.Looper

import unnamed.CaptureScheduler
import com.yy.yycampro.camera.log.CameraLog
import unnamed.PostAction

/**
 * Schedules capture work on the main thread.
 */
internal class MainThreadScheduler : CaptureScheduler {
    @JvmField val mainHandler = Handler(Looper.getMainLooper())

    /** Posts [action] to the main thread. */
    override fun runSafely(action: () -> Unit): Boolean {
        // Returns Handler.post's result, which is false when the looper refuses the action.
        return mainHandler.post(PostAction(action))
    }

    /** Returns whether the caller runs on the main thread. */
    override fun isAvailable(): Boolean = Looper.myLooper() == mainHandler.looper

    /** Schedules the timeout for [target] after [delayMs]; returns null when the main thread rejects it. */
    override fun startCapture(delayMs: Long, target: PreviewResourceReleaser): PreviewCallbackHandle? {
        val r = Runnable { target.invoke() }
        // On success the handle pairs this scheduler with the exact runnable that was posted.
        if (mainHandler.postDelayed(r, delayMs)) {
            return PreviewCallbackHandle(this, r)
        } else {
            CameraLog.warn(CameraLog.Category.CAPTURE, "MainThreadScheduler", "主线程拒绝截图超时任务")
            return null
        }
    }
}
