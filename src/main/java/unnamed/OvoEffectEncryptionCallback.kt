/*
 * Connects an HTTP callback to a suspended coroutine. Data received on success is decrypted,
 * logged and handed on as the effect groups. An HTTP failure resumes the waiting coroutine with ApiResult.Failure carrying the
 * failure code.
 */
package unnamed

import android.util.Log
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import tv.athena.live.beauty.core.api.IHttpCallback
import com.google.gson.Gson
import tv.athena.live.beauty.core.bean.OvoData
import tv.athena.live.beauty.core.encryption.EncryptionCore
import tv.athena.live.beauty.core.tempdata.EffectGroup

private const val TAG = "AbsOvoEffectEncryptionRequest"

class OvoEffectEncryptionCallback(private val continuation: CancellableContinuation<ApiResult<List<EffectGroup>?>>) : IHttpCallback {

    override fun onSuccess(data: String) {
        try {
            val result = EncryptionCore.decryptData(data)
            BeautyLog.logInfo(TAG, "getRequest.onSuccess: result=$result")
            continuation.resume(ApiResult.Success(Gson().fromJson(result, OvoData::class.java).data))
        } catch (e: Exception) {
            // Decryption exceptions are caught here and passed to the waiting coroutine as a
            // Failure carrying the exception as its cause, rather than being thrown out of
            // onSuccess.
            continuation.resume(ApiResult.Failure(throwable = e))
            BeautyLog.logError(TAG, "getRequest.onSuccess: parse error=${Log.getStackTraceString(e)}")
        }
    }

    override fun onFailed(code: Int) {
        BeautyLog.logError(TAG, "getRequest.onFailed=$code")
        continuation.resume(ApiResult.Failure(code))
    }
}
