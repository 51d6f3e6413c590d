/*
 * Turns an HTTP callback into the result of a suspended coroutine. onFailed resumes with a Failure
 * that carries the code. onSuccess parses the body into OvoData with gson and resumes with its
 * data.
 */
package unnamed

import android.util.Log

import kotlin.Result

import kotlinx.coroutines.CancellableContinuation

import tv.athena.live.beauty.core.api.IHttpCallback
import com.google.gson.Gson
import tv.athena.live.beauty.core.bean.OvoData
import tv.athena.live.beauty.core.tempdata.EffectGroup

private const val TAG = "AbsOvoEffectRequest"

class OvoEffectRequestCallback(
    private val continuation: CancellableContinuation<ApiResult<List<EffectGroup>?>>
) : IHttpCallback{
    override fun onFailed(code: Int) {
        BeautyLog.logError(TAG, "getRequest.onFailed=$code")
        continuation.resumeWith(Result.success(ApiResult.Failure(code)))
    }

    override fun onSuccess(result: String) {
        try {
            BeautyLog.logInfo(TAG, "getRequest.onSuccess: result=$result")
            val ovoData = Gson().fromJson(result, OvoData::class.java)
            continuation.resumeWith(Result.success(ApiResult.Success(ovoData.data)))
        } catch (e: Exception) {
            // A parse error also resumes normally, with a Failure that holds the exception, so the
            // waiting coroutine receives a result instead of a thrown error.
            continuation.resumeWith(Result.success(ApiResult.Failure(throwable = e)))
            BeautyLog.logError(TAG, "getRequest.onSuccess: parse error=${Log.getStackTraceString(e)}")
        }
    }
}
