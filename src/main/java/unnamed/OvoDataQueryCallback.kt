/*
 * Resumes a suspended effect-list query exactly once. onSuccess resumes it with the parsed list or
 * a failure, and onFailure resumes it with the error code and message. The request only supplies
 * typeName for logging.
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
import kotlin.coroutines.resume

internal class OvoDataQueryCallback(
    private val request: Lpfm2Ovo.SelectCommonReq,
    private val continuation: CancellableContinuation<ApiResult<List<EffectGroup>?>>
) : BeautyResponseCallback<Lpfm2Ovo.SelectCommonResp> {

    override fun onSuccess(body: SuccessBody<Lpfm2Ovo.SelectCommonResp>) {
        // A missing response or base response becomes code -1, which sends it to the failure
        // branch.
        val respCode = body.rsp?.baseResp?.code ?: -1
        val respData = body.rsp?.data
        val logMessage = "queryOvoData.onMessageSuccess: ${request.typeName}, code=${respCode}, data=${respData}"
        BeautyLog.logInfo("AbsOvoEffectRequest", logMessage)
        // Success needs code 0 and non-null data, so code 0 with null data still fails.
        if (respCode == 0 && respData != null) {
            val type = object : TypeToken<List<EffectGroup>>() {}.type
            // The data is JSON text, and the TypeToken keeps the generic element type for Gson.
            val effectList: List<EffectGroup> = try {
                Gson().fromJson<List<EffectGroup>>(respData, type)
            } catch (e: Exception) {
                val parseMsg = "onMessageSuccess: parse error, data=${respData}, ${e.message}"
                continuation.resume(ApiResult.Failure(errorMessage = parseMsg))
                return
            }
            val msg = body.rsp?.baseResp?.message ?: ""
            val ovoData = OvoData(0, msg, effectList)
            continuation.resume(ApiResult.Success(ovoData.data))
        } else {
            val failureMsg = "onMessageSuccess: code error, code=${respCode}, data=${respData}"
            continuation.resume(ApiResult.Failure(errorMessage = failureMsg))
        }
    }

    override fun onFailure(body: FailureBody) {
        BeautyLog.logInfo(
            "AbsOvoEffectRequest",
            "queryOvoData.onMessageFail: ${request.typeName}, ${body}"
        )
        continuation.resume(ApiResult.Failure(errorMessage = "onMessageFail: ${body.errorCode}-${body.msg}"))
    }
}
