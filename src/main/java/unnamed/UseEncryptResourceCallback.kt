/*
 * Turns the reply to a UseEncryptResourceReq into a ApiResult that resumes a waiting
 * coroutine. onSuccess first checks the base response code and data. It then passes the data
 * through Encrypt's decrypt, parses the result's text with Gson into UseEncryResourceResp, and
 * resumes with Success or Failure. onFailure resumes with a Failure that carries the error code
 * and message.
 */
package unnamed

import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo
import com.yy.yfile.utils.Encrypt
import kotlin.coroutines.resume
import tv.athena.live.beauty.core.bean.UseEncryResourceResp
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.SuccessBody
import tv.athena.live.beauty.utils.ContinuationCallback

private const val TAG = "EncryptionCore"

internal class UseEncryptResourceCallback(
    private val request: Lpfm2Ovo.UseEncryptResourceReq,
    private val callback: ContinuationCallback<ApiResult<Any>>,
) : BeautyResponseCallback<Lpfm2Ovo.UseEncryptResourceResp> {

    override fun onSuccess(body: SuccessBody<Lpfm2Ovo.UseEncryptResourceResp>) {
        val rsp = (body.rsp as Lpfm2Ovo.UseEncryptResourceResp?)
        // A missing response or a missing base response gives code -1, which falls into the
        // code-error branch below.
        val code = if (rsp != null && rsp.baseResp != null) rsp.baseResp.code else -1
        val data = (body.rsp as Lpfm2Ovo.UseEncryptResourceResp?)?.data

        BeautyLog.logInfo(
            TAG, "queryUseEncryptResourceReq.onMessageSuccess: $request, code=$code, data=$data"
        )

        if (code == 0 && data != null) {
            val decEncryptdata = Encrypt.getInstance().decrypt(data)
            BeautyLog.logInfo(TAG, "queryUseEncryptResourceReq.onMessageSuccess: decEncryptdata = $decEncryptdata")
            val useEncryResourceRespData =
                GsonUtils2.mGson.fromJson<UseEncryResourceResp>(decEncryptdata.text, UseEncryResourceResp::class.java)

            BeautyLog.logInfo(TAG, "queryUseEncryptResourceReq useEncryResourceRespData = $useEncryResourceRespData")

            // Only a non-null parsed object counts as success; a null parse result resumes with a
            // Failure that names the code and data instead.
            if (useEncryResourceRespData != null) {
                // The continuation is nullable, so when the callback holds none, no branch resumes
                // anything and the result is dropped.
                callback.continuation?.resume(ApiResult.Success(useEncryResourceRespData))
            } else {
                callback.continuation?.resume(
                    ApiResult.Failure(
                        errorMessage = "onMessageSuccess: decEncrypt error, code=$code, data=$data"
                    )
                )
            }
        } else {
            callback.continuation?.resume(
                ApiResult.Failure(
                    errorMessage = "onMessageSuccess: code error, code=$code, data=$data"
                )
            )
        }
    }

    override fun onFailure(body: FailureBody) {
        BeautyLog.logInfo(TAG, "queryUseEncryptResourceReq.onMessageFail: $request, $body")
        callback.continuation?.resume(ApiResult.Failure(errorMessage = "onMessageFail: ${body.errorCode}-${body.msg}"))
    }
}
