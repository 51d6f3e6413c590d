/*
 * Bridges an encrypted select request's callback to a suspended coroutine through its
 * continuation. A transport failure, or a response with a non-zero code or no data, resumes with
 * ApiResult.Failure carrying a message. A valid response is decrypted with EncryptionCore and
 * parsed by Gson into EffectGroup entries. Those entries are wrapped in OvoData, and its list
 * resumes the caller as ApiResult.Success. A continuation may resume only once, so each branch
 * resumes at most once.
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

class EncSelectCallback(
    private val requestEncSelectReq: Lpfm2Ovo.EncSelectCommonReq,
    private val cancellableContinuation: CancellableContinuation<ApiResult<List<EffectGroup>?>>,
) : BeautyResponseCallback<Lpfm2Ovo.EncSelectCommonResp> {
    override fun onFailure(resp: FailureBody) {
        val errorMsg = "onMessageFail: ${resp.errorCode}-${resp.msg}"
        BeautyLog.logInfo(
            "AbsOvoEffectEncryptionRequest",
            "requestEncSelectReq.onMessageFail: ${requestEncSelectReq.typeName}, $resp"
        )
        cancellableContinuation.resume(ApiResult.Failure(errorMessage = errorMsg))
    }

    override fun onSuccess(resp: SuccessBody<Lpfm2Ovo.EncSelectCommonResp>) {
        // A missing response or base response counts as code -1, so it falls into the failure
        // branch below.
        val code = resp.rsp?.baseResp?.code?: -1
        val data = resp.rsp?.data
        BeautyLog.logInfo(
            "AbsOvoEffectEncryptionRequest",
            "queryOvoData.onMessageSuccess: ${requestEncSelectReq.typeName}, code=$code, data=${data}"
        )
        // Only code 0 with data present proceeds; e.g. code 0 with null data still fails.
        if (code != 0 || data == null) {
            val errorMsg =
                "onMessageSuccess: code error, code=$code, data=$data"
            cancellableContinuation.resume(ApiResult.Failure(errorMessage = errorMsg))
            return
        }
        val decryptData = EncryptionCore.decryptData(data)
        BeautyLog.logInfo("AbsOvoEffectEncryptionRequest", "requestEncSelectReq ${decryptData}")
        decryptData?.let { finalDecryptData ->
            val token = object : TypeToken<List<EffectGroup?>?>() {}
            // The cast drops the nullable element type the token declares; msgCode is 0 because
            // the code check above already passed.
            val finalData = Gson().fromJson(finalDecryptData, token.getType()) as List<EffectGroup>
            val decryptOvoData = OvoData(
                code = 0,
                msg = resp.rsp?.baseResp?.message ?: "",
                data = finalData
            )
            BeautyLog.logInfo("AbsOvoEffectEncryptionRequest", "requestEncSelectReq decryptOvoData = $decryptOvoData")
            cancellableContinuation.resume(ApiResult.Success(decryptOvoData.data))
        } ?: cancellableContinuation.resume(ApiResult.Failure(errorMessage = "onMessageSuccess: decrypt data is null"))


    }
}
