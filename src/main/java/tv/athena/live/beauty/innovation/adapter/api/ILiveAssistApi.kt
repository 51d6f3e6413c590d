/*
 * Requests a token with GetBosTokeReq; the GetBosTokeRsp answer arrives through a
 * BeautyResponseCallback, not a return value.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.lpfm2.livefile.domain.pb.nano.LiveAssistPB
import unnamed.BeautyResponseCallback

interface ILiveAssistApi {

    /**
     * 获取百度云BOS token
     */
    fun getBosTokeReq(
        req: LiveAssistPB.GetBosTokeReq,
        callback: BeautyResponseCallback<LiveAssistPB.GetBosTokeRsp>
    )
}
