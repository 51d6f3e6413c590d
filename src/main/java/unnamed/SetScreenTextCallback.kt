/*
 * Bridges a message callback for a set-screen-text request into a suspended coroutine. Every path
 * through onFailure or onSuccess resumes the continuation once with a ApiResult and logs the
 * outcome under the ScreenTextUtil tag. Transport failures and server-side rejections both become
 * Failure with code -1, so callers can tell them apart only by the message text.
 */
package unnamed

import com.yy.lpfm2.screentext.domain.pb.nano.Lpfm2ClientScreentext
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import tv.athena.live.beauty.core.tempdata.sticker.StickerAudioResult
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.SuccessBody

class SetScreenTextCallback internal constructor(private val continuation: CancellableContinuation<ApiResult<StickerAudioResult>>) : BeautyResponseCallback<Lpfm2ClientScreentext.SetScreenTextResp> {
    override fun onFailure(failureBody: FailureBody) {
        BeautyLog.logInfo("ScreenTextUtil", "setScreenText: onMessageFail: $failureBody")
        // A null msg becomes the text "null" through string interpolation.
        continuation.resume(ApiResult.Failure(-1, "${failureBody.msg}",
                failureBody.throwable))
    }

    override fun onSuccess(successBody: SuccessBody<Lpfm2ClientScreentext.SetScreenTextResp>) {
        // A missing response or base response falls back to -1, which is treated as a server error
        // below.
        val code = successBody.rsp?.baseResp?.code ?: -1
        LogUtil.logValue(code, "setScreenText: onMessageSuccess code = ", "ScreenTextUtil")
        if (code == 0) {
            successBody.rsp?.screenTextStatus?.let { screenTextStatus ->
                BeautyLog.logInfo("ScreenTextUtil", "setScreenText: [onMessageSuccess] screenTextStatus size ${screenTextStatus.size}")
                if (screenTextStatus.size == 0) {
                    continuation.resume(ApiResult.Failure(-1, "screenTextStatus size == 0"))
                } else {
                    // Only the first entry's status is reported, even when the list holds several.
                    val status = screenTextStatus.first().status
                    LogUtil.logValue(status, "setScreenText: onMessageSuccess status = ", "ScreenTextUtil")
                    continuation.resume(ApiResult.Success(StickerAudioResult(true, status.toLong(),
                            "")))
                }
            } ?: kotlin.run {
                BeautyLog.logInfo("ScreenTextUtil", "setScreenText: onMessageSuccess: " +
                        "but screenTextStatus == null")
                continuation.resume(ApiResult.Failure(-1, "screenTextStatus == null"))
            }
        } else {
            // The server's code travels as the message text; for example, code 3 resumes with
            // Failure(-1, "3", null).
            continuation.resume(ApiResult.Failure(-1, code.toString(), null))
        }
    }
}
