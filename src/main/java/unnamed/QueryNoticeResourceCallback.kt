/*
 * Turns a notice-resource query callback into a coroutine result: each outcome resumes the given
 * continuation with an ApiResult. A failure keeps the error code and wraps the message. A success
 * maps the response into a NoticeGroup, or reports a failure when the response body is missing.
 */
package unnamed

import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuationImpl
import tv.athena.live.beauty.core.tempdata.NoticeGroup
import tv.athena.live.beauty.core.tempdata.NoticeResource
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.SuccessBody

class QueryNoticeResourceCallback(
    private val continuation: CancellableContinuationImpl<Any?>
) : BeautyResponseCallback<Lpfm2Ovo.QueryNoticeResourceResp> {

    override fun onFailure(body: FailureBody) {
        // The message becomes 'onMessageFail: ' followed by the server's text.
        continuation.resume(ApiResult.Failure(body.errorCode, "onMessageFail: ${body.msg}"))
    }

    override fun onSuccess(body: SuccessBody<Lpfm2Ovo.QueryNoticeResourceResp>) {
        (body.rsp as Lpfm2Ovo.QueryNoticeResourceResp?)?.let { resp ->
            continuation.resume(
                ApiResult.Success(
                    NoticeGroup(
                        resp.noticeResources?.map {
                            // Resources are mapped one to one and in order, with noticeType turned
                            // into text; a null resource array gives a null list.
                            NoticeResource(
                                it.resid,
                                it.title,
                                it.introduce,
                                it.iconUrl,
                                it.confUpdateTime,
                                it.noticeType.toString(),
                                it.popupUrl,
                            )
                        },
                        resp.noticeTypes,
                        resp.tipBeginTime,
                        resp.tipDurationTime,
                        resp.tipIntervalTime,
                    )
                )
            )

        } ?: continuation.resume(
            ApiResult.Failure(
                errorMessage = "onMessageSuccess but response:${body.rsp}"
            )
        )
    }
}
