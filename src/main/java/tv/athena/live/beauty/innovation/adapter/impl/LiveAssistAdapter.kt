/*
 * Refuses the BOS token request. getBosTokeReq ignores its request and calls onFailure at once
 * with a fixed message and code -1, so no token is ever returned.
 */
package tv.athena.live.beauty.innovation.adapter.impl

import com.yy.lpfm2.livefile.domain.pb.nano.LiveAssistPB

import tv.athena.annotation.ServiceRegister
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.api.ILiveAssistApi

import unnamed.BeautyResponseCallback

@ServiceRegister(serviceInterface = ILiveAssistApi::class)
class LiveAssistAdapter : ILiveAssistApi {
    override fun getBosTokeReq(
        req: LiveAssistPB.GetBosTokeReq,
        callback: BeautyResponseCallback<LiveAssistPB.GetBosTokeRsp>
    ) {
        callback.onFailure(FailureBody("中间适配层,直接返回失败", -1))
    }
}
