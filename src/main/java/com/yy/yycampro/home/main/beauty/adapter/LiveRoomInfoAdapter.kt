/*
 * Forwards picture-audit unicasts from PbService to one beauty-module listener. Registering hands
 * PbService a prototype message and a lambda that wraps each non-null message in SuccessBody.
 * Unregistering removes that same prototype and ignores its key argument.
 */
package com.yy.yycampro.home.main.beauty.adapter

import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveinfo
import com.yy.yycampro.baselib.utils.pb.PbService
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.SuccessBody
import tv.athena.live.beauty.innovation.adapter.api.ILiveRoomInfoApi
import unnamed.SuccessListener

@ServiceRegister(serviceInterface = ILiveRoomInfoApi::class)
class LiveRoomInfoAdapter : ILiveRoomInfoApi {

    /**
     * This one instance is both the prototype given to register and the handle given to
     * unregister, so both calls must use this same object.
     */
    private val mPictureAuditBroadcast = Lpfm2ClientLiveinfo.PictureAuditUnicast()

    override fun registerPictureAuditUnitcast(callback: SuccessListener<Lpfm2ClientLiveinfo.PictureAuditUnicast>): String {
        KLog.i("InnovationAdapter", "BeautyOvoAdapter registerOvoResourceUnicast")
        PbService.register(2022, 17, mPictureAuditBroadcast) { data ->
            if (data != null) {
                callback.onSuccess(SuccessBody(data))
            }
        }
        return ""
    }

    override fun unRegisterLiveRoomInfoBroadcast(key: String) {
        KLog.i("InnovationAdapter", "BeautyOvoAdapter unRegisterOvoResourceUnicast")
        PbService.unregister(mPictureAuditBroadcast)
    }
}
