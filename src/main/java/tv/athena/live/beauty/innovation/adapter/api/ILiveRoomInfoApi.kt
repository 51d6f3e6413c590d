/*
 * Registering a picture audit listener returns a String key; removal goes through
 * unRegisterLiveRoomInfoBroadcast, which takes a String key.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveinfo
import unnamed.SuccessListener

interface ILiveRoomInfoApi {
    // 图片审核结果回调
    fun registerPictureAuditUnitcast(
        callback: SuccessListener<Lpfm2ClientLiveinfo.PictureAuditUnicast>
    ): String

    fun unRegisterLiveRoomInfoBroadcast(key:String)
}
