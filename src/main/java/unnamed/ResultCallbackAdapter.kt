/*
 * Turns a callback-style notice query into a resumed coroutine: each callback resumes the waiting
 * continuation with an ApiResult. A failure carries the server error code and message. A success
 * maps each notice resource to a NoticeResource and wraps the list, the notice types and the tip
 * timing values into a NoticeGroup.
 */
package unnamed

import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import tv.athena.live.beauty.core.tempdata.NoticeGroup
import tv.athena.live.beauty.core.tempdata.NoticeResource
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.SuccessBody

/**
 * 请求到的 notice 返回值回调
 */
class ResultCallbackAdapter(private val continuation: CancellableContinuation<ApiResult<NoticeGroup>>) :
    BeautyResponseCallback<Lpfm2Ovo.QueryNoticeResourceResp> {
    override fun onFailure(body: FailureBody) {
        continuation.resume(ApiResult.Failure(body.errorCode, "onMessageFail: ${body.msg}"))
    }

    override fun onSuccess(body: SuccessBody<Lpfm2Ovo.QueryNoticeResourceResp>) {
        (body.rsp as Lpfm2Ovo.QueryNoticeResourceResp?)?.run {
            val notices = noticeResources?.map {
                NoticeResource(
                    it.resid,
                    it.title,
                    it.introduce,
                    it.iconUrl,
                    it.confUpdateTime,
                    it.noticeType.toString(),
                    it.popupUrl
                )
            }
            continuation.resume(
                ApiResult.Success(
                    NoticeGroup(
                        notices,
                        noticeTypes,
                        tipBeginTime,
                        tipDurationTime,
                        tipIntervalTime
                    )
                )
            )
        } ?: continuation.resume(ApiResult.Failure(errorMessage = "onMessageSuccess but response:${body.rsp}"))
    }
}
