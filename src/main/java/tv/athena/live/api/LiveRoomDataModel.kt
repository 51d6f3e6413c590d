package tv.athena.live.api

import androidx.annotation.Keep

/**
 * The live room's current channel sid and user uid.
 */
@Keep
class LiveRoomDataModel {
    var sid: String? = null
    var uid: Long? = null

    override fun toString(): String = "LiveRoomDataModel(sid=$sid, uid=$uid)"
}
