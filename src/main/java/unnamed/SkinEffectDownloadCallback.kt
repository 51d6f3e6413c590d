/*
 * Resumes a skin effect download with the downloaded file's path, or with null when the download
 * failed or was cancelled.
 */
package unnamed

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import tv.athena.live.beauty.core.tempdata.ServerEffect

class SkinEffectDownloadCallback(
    private val continuation: CancellableContinuation<String?>,
    private val effect: ServerEffect,
) : EffectDownloadListener() {
    override fun onSuccess(msg: String?) {
        BeautyLog.logInfo("DefaultConfigManager", "download success: ${effect.toSimpleString()}, path=$msg")
        if (continuation.isActive) continuation.resume(msg)
    }

    override fun onError(errorCode: Int, errorInfo: String?) {
        BeautyLog.logError("DefaultConfigManager", "download fail: ${effect.toSimpleString()}, code=$errorCode, info=$errorInfo")
        if (continuation.isActive) continuation.resume(null)
    }

    override fun onCancel() {
        if (continuation.isActive) continuation.resume(null)
    }
}
