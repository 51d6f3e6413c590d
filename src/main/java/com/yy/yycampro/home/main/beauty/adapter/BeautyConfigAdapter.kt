/*
 * Serves beauty-config requests by sending get and set protobuf requests through PbService on a
 * background coroutine and reporting the outcome to the caller's callback. Both methods return at
 * once. Later, the callback receives either a SuccessBody wrapping the response or a FailureBody
 * when requestPB yields no value. The two requests differ only in request name, the fourth numeric
 * argument and the response factory.
 */
package com.yy.yycampro.home.main.beauty.adapter

import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig
import com.yy.yycampro.baselib.utils.pb.PbService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.SuccessBody
import tv.athena.live.beauty.innovation.adapter.api.IBeautyConfigApi
import unnamed.BeautyResponseCallback

@ServiceRegister(serviceInterface = IBeautyConfigApi::class)
class BeautyConfigAdapter: IBeautyConfigApi {

    /**
     * SupervisorJob stops one failed request from cancelling the scope and any later launches, and
     * Dispatchers.IO keeps network work off the caller's thread.
     */
    private val mScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    internal val TAG = "BeautyConfigAdapter"
    override fun getLiveBeautyConfig(
        req: Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigReq,
        callback: BeautyResponseCallback<Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigResp>
    ) {
        KLog.i(TAG, "getLiveBeautyConfig req = $req")
        mScope.launch {
            // getOrNull turns any failed result into null, which sends control to the run block,
            // and the lambda supplies a fresh response instance for the request. Callbacks run on
            // this coroutine, not on the caller's thread.
            PbService.requestPB(
                req,
                "GetLiveBeautyConfigReq",
                2024,
                1,
                "0",
                { Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigResp() }
            ).also {
                KLog.i(TAG, "getLiveBeautyConfig $it")
            }.getOrNull()?.let {
                callback.onSuccess(SuccessBody(it))
            } ?: run {
                // Every failure reaches the callback with the same fixed message, so the result
                // logged above is the only record of the cause.
                callback.onFailure(FailureBody("get message failed"))
            }
        }
    }

    override fun setLiveBeautyConfig(
        req: Lpfm2ClientLivebeautyconfig.SetLiveBeautyConfigReq,
        callback: BeautyResponseCallback<Lpfm2ClientLivebeautyconfig.SetLiveBeautyConfigResp>
    ) {
        KLog.i(TAG, "BeautyConfigAdapter setLiveBeautyConfig")
        mScope.launch {
            PbService.requestPB(
                req,
                "SetLiveBeautyConfigReq",
                2024,
                3,
                "0",
                { Lpfm2ClientLivebeautyconfig.SetLiveBeautyConfigResp() }
            ).also {
                KLog.i(TAG, "getLiveBeautyConfig $it")
            }.getOrNull()?.let {
                callback.onSuccess(SuccessBody(it))
            } ?: run {
                callback.onFailure(FailureBody("get message failed"))
            }
        }
    }

}
