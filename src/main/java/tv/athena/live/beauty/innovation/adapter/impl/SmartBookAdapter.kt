/*
 * Handles low-quality reports by always succeeding. reportLowQuality logs, ignores the request and
 * passes the callback a default-constructed LowQualityRsp wrapped in SuccessBody, all
 * synchronously within the call.
 */
package tv.athena.live.beauty.innovation.adapter.impl

import com.yy.lpfm2.smart.book.domain.pb.nano.Lpfm2ClientSmartbook

import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.SuccessBody
import tv.athena.live.beauty.innovation.adapter.api.ISmartBookApi

import unnamed.BeautyResponseCallback

@ServiceRegister(serviceInterface = ISmartBookApi::class)
class SmartBookAdapter : ISmartBookApi {
    override fun reportLowQuality(
        req: Lpfm2ClientSmartbook.LowQualityReq,
        callback: BeautyResponseCallback<Lpfm2ClientSmartbook.LowQualityRsp>
    ) {
        KLog.i("InnovationAdapter", "SmartBookAdapter reportLowQuality")
        // A new response is built on each call, so no two callers ever share one instance.
        val rsp = Lpfm2ClientSmartbook.LowQualityRsp()
        callback.onSuccess(SuccessBody(rsp))
    }

}
