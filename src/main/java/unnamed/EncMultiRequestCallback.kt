/*
 * Turns a BeautyResponseCallback for an encrypted multi-type request into the result of a
 * suspended coroutine. Each outcome resumes the continuation with an ApiResult: Failure on a
 * transport error or a bad code, otherwise Success with the decrypted list. requestParams is only
 * written to logs. A continuation may be resumed only once, so each branch resumes at most once
 * and returns.
 */
package unnamed

import tv.athena.live.beauty.core.tempdata.EffectGroup
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import tv.athena.live.beauty.core.bean.OvoData
import tv.athena.live.beauty.core.encryption.EncryptionCore
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.SuccessBody

// Internal Callback to Coroutine Suspend
class EncMultiRequestCallback(
    val requestParams: List<*>,
    val continuation: CancellableContinuation<ApiResult<List<EffectGroup>?>>
) : BeautyResponseCallback<Lpfm2Ovo.EncMultiTypeResp> {
    override fun onFailure(body: FailureBody) {
        BeautyLog.logInfo("AbsOvoEffectEncryptionRequest", "requestEncMultiReq.onMessageFail: $requestParams, $body")
        continuation.resume(
            ApiResult.Failure(
                errorMessage = "onMessageFail: ${body.errorCode}-${body.msg}"
            )
        )
    }

    override fun onSuccess(body: SuccessBody<Lpfm2Ovo.EncMultiTypeResp>) {
        // A missing rsp or baseResp falls back to code -1, so that response is treated as an error
        // below.
        val respCode = (body.rsp as Lpfm2Ovo.EncMultiTypeResp?)?.baseResp?.code ?: -1
        val data = (body.rsp as Lpfm2Ovo.EncMultiTypeResp?)?.data
        LogUtil.logWithTag(
            StringBuilder("requestEncMultiReq.onMessageSuccess: ").append(requestParams).append(", code=")
                .append(respCode).append(", data="),
            data,
            "AbsOvoEffectEncryptionRequest"
        )
        if (respCode != 0 || data == null) {
            val errMsg = LogFormatter.formatError(respCode, "onMessageSuccess: code error, code=", ", data=", data)
            continuation.resume(ApiResult.Failure(errorMessage = errMsg))
            return
        }

        val decryptData = EncryptionCore.decryptData(data)
        LogUtils.logPair("requestEncMultiReq ", decryptData, "AbsOvoEffectEncryptionRequest")
        decryptData?.let {
            // The TypeToken subclass keeps the generic List<EffectGroup> type at runtime, which Gson
            // needs to build EffectGroup items rather than maps.
            val type = object : TypeToken<List<EffectGroup>>() {}.type
            val list: List<EffectGroup> = Gson().fromJson(it, type)
            // Only ovoData.data reaches the caller. The baseResp message and the leading 0 appear
            // only in the log.
            val ovoData =
                OvoData(0, (body.rsp as Lpfm2Ovo.EncMultiTypeResp?)?.baseResp?.message ?: "", list)
            BeautyLog.logInfo("AbsOvoEffectEncryptionRequest", "requestEncMultiReq decryptOvoData = $ovoData")
            continuation.resume(ApiResult.Success(ovoData.data))
        } ?: continuation.resume(ApiResult.Failure(errorMessage = "onMessageSuccess: decrypt data is null"))
    }
}
