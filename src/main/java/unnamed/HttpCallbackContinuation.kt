/*
 * Turns a callback-style HTTP request into a coroutine result by resuming the waiting continuation
 * with an ApiResult. That result is a Failure carrying the HTTP code or the parse exception, or a
 * Success carrying the data field of the NoticeData parsed from the response.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.CancellableContinuation
import tv.athena.live.beauty.core.api.IHttpCallback
import tv.athena.live.beauty.core.tempdata.NoticeData

class HttpCallbackContinuation(val continuation: CancellableContinuation<ApiResult<Any?>>) : IHttpCallback {
    override fun onFailed(code: Int) {
        logError("AbsOvoEffectRequest", "getRequest.onFailed=$code")
        // Failures are delivered as a successful Result wrapping ApiResult.Failure, so the
        // awaiting coroutine receives a value rather than an exception.
        continuation.resumeWith(Result.success(ApiResult.Failure(code)))
    }

    override fun onSuccess(result: String) {
        try {
            logInfo("AbsOvoEffectRequest", "queryNoticeResourceWitHttp.onSuccess: result=$result")
            val jsonData = GsonUtils2.mGson.fromJson(result, NoticeData::class.java)
            continuation.resumeWith(Result.success(ApiResult.Success(jsonData.data)))
        } catch (e: Exception) {
            // This branch also covers a response that Gson parses to null, such as an empty body,
            // since reading data from null throws.
            continuation.resumeWith(Result.success(ApiResult.Failure(throwable = e)))
            logError("AbsOvoEffectRequest", "queryNoticeResourceWitHttp.onSuccess: parse error=${Log.getStackTraceString(e)}")
        }
    }
}
