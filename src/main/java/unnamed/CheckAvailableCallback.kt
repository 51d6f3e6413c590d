/*
 * Turns the reply of a screen-text availability check into a resumption of a suspended coroutine.
 * Transport failures and unknown codes resume with ApiResult.Failure(-1, ...). Known codes resume
 * with ApiResult.Success wrapping a StickerAudioResult. Every outcome is delivered through
 * Result.success, never as a thrown exception.
 */
package unnamed

import com.yy.lpfm2.screentext.domain.pb.nano.Lpfm2ClientScreentext
import kotlinx.coroutines.CancellableContinuation
import tv.athena.live.beauty.core.tempdata.sticker.StickerAudioResult
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.SuccessBody

class CheckAvailableCallback(
    val continuation: CancellableContinuation<ApiResult<StickerAudioResult>>,
) : BeautyResponseCallback<Lpfm2ClientScreentext.CheckAvailableResp> {

    override fun onFailure(body: FailureBody) {
        BeautyLog.logInfo(
            "ScreenTextUtil",
            "checkAvailableReq: onMessageFail $body"
        )
        // The failed body's throwable is kept in the Failure so the caller can inspect the cause.
        continuation.resumeWith(
            continuation.let { Result.success(ApiResult.Failure(-1, "${body.msg}", body.throwable)) }
        )
    }

    override fun onSuccess(body: SuccessBody<Lpfm2ClientScreentext.CheckAvailableResp>) {
        // A missing response or base response falls back to code -1, which takes the else branch
        // and gives Failure(-1, "-1").
        val rsp = body.rsp as Lpfm2ClientScreentext.CheckAvailableResp?
        val code: Int = rsp?.baseResp?.code ?: -1
        val msg: String = rsp?.baseResp?.message ?: ""
        BeautyLog.logInfo(
            "ScreenTextUtil",
            "checkAvailableReq: onMessageSuccess code = $code; msg = $msg",
        )
        // Code 0 gives a first flag of false, and codes 20001 and 20002 give true. The base
        // response message travels in both cases.
        when (code) {
            0 ->
                continuation.resumeWith(
                    (StickerAudioResult(false, 0, msg))
                        .let { Result.success(ApiResult.Success(it)) },
                )
            20001, 20002 ->
                continuation.resumeWith(
                    (StickerAudioResult(true, 0, msg))
                        .let { Result.success(ApiResult.Success(it)) },
                )
            else ->
                continuation.resumeWith(
                    continuation.let { Result.success(ApiResult.Failure(-1, "$code", null)) },
                )
        }
    }
}
