/*
 * Turns download listener events into the result of a suspended coroutine. Completion resumes it
 * with true, and failure or cancel resumes it with false. Success and failure are logged with the
 * key.
 */
package com.yy.yycampro.home.main.beauty.effect

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import tv.athena.klog.api.KLog
import unnamed.FileDownloadCallback
import unnamed.TextUtils2

class DownloadCallback(
    val key: String,
    val continuation: CancellableContinuation<Boolean>
): FileDownloadCallback() {
    override fun onSuccess(path: String?) {
        TextUtils2.logInfo("download onComplete: msg=", path, ", key=", key,"UnicastEffectManager")
        // The isActive guard stops a later callback, or one that arrives after cancellation, from
        // resuming the continuation a second time.
        if (continuation.isActive) continuation.resume(true)
    }

    override fun onError(code: Int, error: String?) {
        KLog.e("UnicastEffectManager", "download onFailure: code=$code, info=$error, key=$key")
        if (continuation.isActive) continuation.resume(false)
    }

    override fun onCancel() {
        if (continuation.isActive) continuation.resume(false)
    }
}
