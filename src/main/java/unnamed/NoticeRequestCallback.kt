/*
 * Turns an HTTP callback into a coroutine result: failure resumes with the error code, and success
 * parses the body as NoticeData and resumes with its data.
 */
package unnamed

import android.util.Log
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import tv.athena.live.beauty.core.api.IHttpCallback
import tv.athena.live.beauty.core.tempdata.NoticeData

/**
 * request http callback
 */
class NoticeRequestCallback(val continuation: CancellableContinuation<ApiResult<List<NoticeResource>?>>) :
    IHttpCallback {
    companion object {
        private const val TAG = "AbsOvoEffectEncryptionRequest"
    }

    override fun onFailed(code: Int) {
        BeautyLog.logError(TAG, "getRequest.onFailed=$code")
        continuation.resume(ApiResult.Failure(code))
    }

    override fun onSuccess(result: String) {
        try {
            BeautyLog.logInfo(TAG, "queryNoticeResourceWitHttp.onSuccess: result=$result")
            // The data field may be null, and that null is passed on inside Success.
            val resource = GsonUtils2.gson.fromJson(result, NoticeData::class.java).data
            continuation.resume(ApiResult.Success(resource))
        } catch (e: Exception) {
            // Parse errors do not escape; the continuation resumes with a Failure that carries the
            // exception.
            continuation.resume(ApiResult.Failure(throwable = e))
            BeautyLog.logError(TAG, "queryNoticeResourceWitHttp.onSuccess: parse error=${Log.getStackTraceString(e)}")
        }
    }
}
