/*
 * Turns a callback-style screen-text response into the result of a suspended coroutine by resuming
 * the stored continuation with an ApiResult. onSuccess maps the response's base code and first
 * status entry to Success or Failure, and onFailure wraps the transport error. Each path resumes
 * once, and every Failure built here carries -1 as its code.
 */
package unnamed

import com.yy.lpfm2.screentext.domain.pb.nano.Lpfm2ClientScreentext
import kotlinx.coroutines.CancellableContinuation
import tv.athena.live.beauty.core.tempdata.sticker.StickerAudioResult
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.SuccessBody
import kotlin.coroutines.resume

class ScreenTextCallback(
        @JvmField val continuation: CancellableContinuation<ApiResult<StickerAudioResult>>
) : BeautyResponseCallback<Lpfm2ClientScreentext.SetScreenTextResp> {
    override fun onSuccess(param: SuccessBody<Lpfm2ClientScreentext.SetScreenTextResp>) {
        val setScreenTextResp = param.rsp
        // A missing response or baseResp yields -1, which takes the non-zero failure branch.
        val apiCode = setScreenTextResp?.baseResp?.code ?: -1
        logInfo("ScreenTextUtil", "setScreenTextV2: onMessageSuccess code = $apiCode")
        if (apiCode == 0) {
            val screenTextStatuses = setScreenTextResp?.screenTextStatus
            if (screenTextStatuses != null) {
                logInfo(
                        "ScreenTextUtil",
                        "setScreenText: onMessageSuccess screenTextStatus size ${screenTextStatuses.size}"
                )
                if (screenTextStatuses.isEmpty()) {
                    val exception = ApiResult.Failure(-1, "screenTextStatus size == 0")
                    continuation.resume(exception)
                } else {
                    // Only the first status entry is used; for example, statuses [2, 0] produce
                    // StickerAudioResult(true, 2, "").
                    val firstStatus = screenTextStatuses.first().status
                    logInfo("ScreenTextUtil", "setScreenTextV2: onMessageSuccess status = $firstStatus")
                    continuation.resume(
                            ApiResult.Success(StickerAudioResult(true, firstStatus.toLong(), ""))
                    )
                }
            } else {
                logInfo("ScreenTextUtil", "setScreenTextV2: onMessageSuccess but screenTextStatus == null")
                continuation.resume(ApiResult.Failure(-1, "screenTextStatus == null"))
            }
        } else {
            // The server code goes in as the message text; for example, code 5 gives Failure(-1,
            // "5", null).
            continuation.resume(ApiResult.Failure(-1, "$apiCode", null))
        }
    }

    override fun onFailure(param: FailureBody) {
        logInfo("ScreenTextUtil", "setScreenTextV2: [onMessageFail] $param")
        // The failure's throwable is passed along so the suspended caller receives it with the
        // message.
        continuation.resume(ApiResult.Failure(-1, param.msg.toString(), param.throwable))
    }
}
