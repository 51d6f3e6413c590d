/*
 * Resumes a suspended query with an ApiResult when a multi-type OVO response arrives: a zero code
 * with data is parsed into a list of OvoData and returned as Success, and anything else becomes
 * Failure with the code and data in its message. Transport failures are reported the same way, so
 * the waiting coroutine is always resumed with a value, never with an exception.
 */
package unnamed

import tv.athena.live.beauty.core.tempdata.EffectGroup
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo
import kotlinx.coroutines.CancellableContinuation
import tv.athena.live.beauty.core.bean.OvoData
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.SuccessBody

private const val TAG = "AbsOvoEffectRequest"

class OvoMultiQueryCallback(
    val params: List<*>,
    val continuation: CancellableContinuation<ApiResult<List<EffectGroup>?>>,
) : BeautyResponseCallback<Lpfm2Ovo.MultiTypeResp> {

    override fun onSuccess(message: SuccessBody<Lpfm2Ovo.MultiTypeResp>) {
        val rsp = message.rsp
        // A missing response or base response yields -1, which sends the call into the failure
        // branch below.
        val code = rsp?.baseResp?.code ?: -1
        val data = rsp?.data
        LogUtil.appendAndLog(
            StringBuilder("queryOvoDataMulti.onMessageSuccess: ").append(params).append(", code=").append(code)
                .append(", data="),
            data,
            TAG,
        )
        if (code == 0 && data != null) {
            val type = (object : TypeToken<List<EffectGroup>?>() {}).type
            val ellBody = try {
                Gson().fromJson<Any?>(data, type) as List<EffectGroup>
            } catch (e: Exception) {
                continuation.resumeWith(
                    Result.success(
                        ApiResult.Failure(
                            errorMessage = "onMessageSuccess: parse error, code=$code, data=$data, error=$e",
                        ),
                    ),
                )
                return
            }
            continuation.resumeWith(
                Result.success(
                    ApiResult.Success(
                        OvoData(
                            code,
                            rsp?.baseResp?.message ?: "",
                            ellBody,
                        ).data,
                    ),
                ),
            )
            // Returning here keeps the continuation from being resumed a second time, which would
            // throw.
            return
        }
        continuation.resumeWith(
            Result.success(
                ApiResult.Failure(
                    errorMessage = "onMessageSuccess: code error, code=$code, data=$data",
                ),
            ),
        )
    }

    override fun onFailure(message: FailureBody) {
        BeautyLog.logInfo(TAG, "queryOvoDataMulti.onMessageFail: $params, $message")
        continuation.resumeWith(Result.success(ApiResult.Failure(errorMessage = "onMessageFail: ${message.errorCode}-${message.msg}")))
    }
}
