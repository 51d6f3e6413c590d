/*
 * Sends low-quality reports through PbService. Each call launches a coroutine on a background
 * scope and sends the request together with an empty LowQualityRsp for the reply. It then calls
 * exactly one of onSuccess or onFailure on the given callback.
 */
package com.yy.yycampro.home.main.beauty.adapter

import com.yy.lpfm2.smart.book.domain.pb.nano.Lpfm2ClientSmartbook
import com.yy.yycampro.baselib.utils.pb.PbService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.SuccessBody
import tv.athena.live.beauty.innovation.adapter.api.ISmartBookApi
import unnamed.BeautyResponseCallback

@ServiceRegister(serviceInterface = ISmartBookApi::class)
class SmartBookAdapter : ISmartBookApi {

    internal val TAG = "SmartBookAdapter"

    /**
     * SupervisorJob keeps one failed report from cancelling the scope for later calls, and the
     * callback runs on an IO thread.
     */
    private val mScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun reportLowQuality(req: Lpfm2ClientSmartbook.LowQualityReq, callback: BeautyResponseCallback<Lpfm2ClientSmartbook.LowQualityRsp>) {
        mScope.launch {
            val result = PbService.requestPB(req, "LowQualityReq", 2044, 1, "0") {
                Lpfm2ClientSmartbook.LowQualityRsp()
            }
            KLog.i(TAG, "reportLowQuality $result")
            // A missing response, whatever its cause, produces the same generic failure message.
            val resp = result.getOrNull()
            if (resp != null) {
                callback.onSuccess(SuccessBody(resp))
            } else {
                callback.onFailure(FailureBody("get message failed"))
            }
        }
    }
}
