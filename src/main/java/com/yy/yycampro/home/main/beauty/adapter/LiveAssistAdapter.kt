/*
 * Sends a GetBosTokeReq protobuf request through PbService on a background coroutine. It then
 * hands the parsed GetBosTokeRsp, or a fixed failure message, to the caller's callback. It follows
 * the same launch, request, log and callback flow as BeautyHistoryAdapter, but uses its own scope.
 */
package com.yy.yycampro.home.main.beauty.adapter

import com.yy.lpfm2.livefile.domain.pb.nano.LiveAssistPB
import com.yy.yycampro.baselib.utils.pb.PbService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.SuccessBody
import tv.athena.live.beauty.innovation.adapter.api.ILiveAssistApi
import unnamed.IResponseCallback

@ServiceRegister(serviceInterface = ILiveAssistApi::class)
class LiveAssistAdapter : ILiveAssistApi {
    /**
     * A supervised IO scope: a failed request does not cancel later ones, and the callback runs on
     * an IO thread.
     */
    private val mScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    companion object {
        const val TAG = "LiveAssistAdapter"
    }

    override fun getBosTokeReq(
        req: LiveAssistPB.GetBosTokeReq,
        callback: IResponseCallback<LiveAssistPB.GetBosTokeRsp>
    ) {
        mScope.launch {
            val response: Result<LiveAssistPB.GetBosTokeRsp> =
                PbService.requestPB(
                    req,
                    "GetBosTokeReq",
                    2031,
                    1,
                    "0"
                ) { LiveAssistPB.GetBosTokeRsp() }.map { it as LiveAssistPB.GetBosTokeRsp }

            // Logs only the response's result field. On a failed Result this prints null, and the
            // exception itself is not logged.
            KLog.i(TAG, "getBosTokeReq result:${response.getOrNull()?.result}")
            // A non-null response goes to onSuccess, and every kind of failure collapses into the
            // same "get message failed" body.
            response.getOrNull()?.apply {
                callback.onSuccess(SuccessBody(this))
            } ?: run {
                callback.onFailure(FailureBody("get message failed"))
            }
        }
    }
}
