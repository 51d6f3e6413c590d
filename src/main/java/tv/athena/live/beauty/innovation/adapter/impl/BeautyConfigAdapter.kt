/*
 * Answers the beauty-config get and set requests without doing any work. Each method logs one line
 * under the InnovationAdapter tag, then calls the callback's onFailure with a fixed message and
 * code -1. The callback runs synchronously, before the method returns, so callers must not rely on
 * a later asynchronous reply.
 */
package tv.athena.live.beauty.innovation.adapter.impl

import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig

import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.api.IBeautyConfigApi

import unnamed.BeautyResponseCallback

@ServiceRegister(serviceInterface = IBeautyConfigApi::class)
class BeautyConfigAdapter : IBeautyConfigApi {

    override fun getLiveBeautyConfig(
        req: Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigReq,
        callback: BeautyResponseCallback<Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigResp>
    ) {
        KLog.i("InnovationAdapter", "BeautyConfigAdapter getLiveBeautyConfig")
        // The request is never read, so every request gets this same failure body whatever it
        // holds.
        callback.onFailure(FailureBody("中间适配层", -1))
    }

    override fun setLiveBeautyConfig(
        req: Lpfm2ClientLivebeautyconfig.SetLiveBeautyConfigReq,
        callback: BeautyResponseCallback<Lpfm2ClientLivebeautyconfig.SetLiveBeautyConfigResp>
    ) {
        KLog.i("InnovationAdapter", "BeautyConfigAdapter setLiveBeautyConfig")
        callback.onFailure(FailureBody("中间适配层", -1))
    }
}
