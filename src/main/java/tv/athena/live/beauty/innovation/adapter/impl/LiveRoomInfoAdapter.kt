/*
 * Accepts picture-audit unicast listeners and unregister calls but keeps nothing, because both
 * methods only log under the InnovationAdapter tag.
 */
package tv.athena.live.beauty.innovation.adapter.impl

import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveinfo

import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.api.ILiveRoomInfoApi

import unnamed.SuccessListener

@ServiceRegister(serviceInterface = ILiveRoomInfoApi::class)
class LiveRoomInfoAdapter : ILiveRoomInfoApi {
    /**
     * The callback is dropped and the returned key is a constant, so no PictureAuditUnicast is
     * ever delivered and unregistering with that key changes nothing.
     */
    override fun registerPictureAuditUnitcast(callback: SuccessListener<Lpfm2ClientLiveinfo.PictureAuditUnicast>): String {
        KLog.i("InnovationAdapter", "LiveRoomInfoAdapter regregisterPictureAuditUnitcast")
        return ""
    }

    override fun unRegisterLiveRoomInfoBroadcast(key: String) {
        KLog.i("InnovationAdapter", "LiveRoomInfoAdapter unRegisterLiveRoomInfoBroadcast")
    }
}
