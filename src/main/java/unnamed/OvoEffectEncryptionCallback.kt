/*
 * Connects an HTTP callback to a suspended coroutine. Data received on success is decrypted and
 * logged. An HTTP failure resumes the waiting coroutine with ApiResult.Failure carrying the
 * failure code.
 */
package unnamed

import android.util.Log
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import tv.athena.live.beauty.core.api.IHttpCallback
import tv.athena.live.beauty.core.encryption.EncryptionCore

private const val TAG = "AbsOvoEffectEncryptionRequest"

class OvoEffectEncryptionCallback(private val continuation: CancellableContinuation<ApiResult?>) : IHttpCallback {

    override fun onSuccess(data: String) {
        try {
            val result = EncryptionCore.decryptData(data)
            BeautyLog.logInfo(TAG, "getRequest.onSuccess: result=$result")
        } catch (e: Exception) {
            // Decryption exceptions are caught here and passed to the waiting coroutine as a
            // Failure carrying the exception as its cause, rather than being thrown out of
            // onSuccess.
            continuation.resume(ApiResult.Failure(cause = e))
            BeautyLog.logError(TAG, "getRequest.onSuccess: parse error=${Log.getStackTraceString(e)}")
        }
    }

    override fun onFailed(code: Int) {
        BeautyLog.logError(TAG, "getRequest.onFailed=$code")
        continuation.resume(ApiResult.Failure(code = code))
    }
}
