/*
 * Adapts the callback-based config request to a suspended coroutine, resuming it with an
 * ApiResult. A transport failure passes its code and message through; a delivered response with
 * code 0 becomes Success, a null body Failure(-1), and any other code Failure with the server's
 * code and message.
 */
package unnamed

import kotlinx.coroutines.CancellableContinuation

import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig
import kotlin.coroutines.resume
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.SuccessBody

/**
 * 拉取用户配置的回调
 *
 * @param continuation 协程Continuation
 */
class BeautyConfigFetchCallback(
    private val continuation: CancellableContinuation<ApiResult<Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigResp>>,
) : BeautyResponseCallback<Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigResp> {
    /**
     * 请求失败
     */
    override fun onFailure(body: FailureBody) {
        BeautyLog.logInfo("UserConfigManager", "[fetchUserConfig] onMessageFail, $body")
        // Each callback resumes the continuation, so the request layer must call only one of
        // onFailure and onSuccess, and only once.
        continuation.resume(ApiResult.Failure(body.errorCode, body.msg))
    }

    /**
     * 请求成功
     */
    override fun onSuccess(body: SuccessBody<Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigResp>) {
        BeautyLog.logInfo("UserConfigManager", "[fetchUserConfig] onMessageSuccess, code=${body.rsp?.baseResp?.code}")

        with(body.rsp) {
            // Safe calls make a null body fail this test instead of throwing, leaving it to the
            // null check below.
            if (this?.baseResp?.code == 0) {
                BeautyLog.logInfo("UserConfigManager", "[fetchUserConfig] data=${body.rsp}")
                continuation.resume(ApiResult.Success(body.rsp))
            } else if (this == null) {
                BeautyLog.logInfo("UserConfigManager", "[fetchUserConfig] rsp == null")
                continuation.resume(ApiResult.Failure(-1, "response == null"))
            } else {
                BeautyLog.logInfo("UserConfigManager", "[fetchUserConfig] code != 0")
                continuation.resume(
                    ApiResult.Failure(
                        baseResp?.code ?: -1,
                        baseResp?.message ?: "baseResp == null"
                    )
                )
            }
        }

    }
}
