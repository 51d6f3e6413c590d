/*
 * Tracks outstanding requests by operation id. sendReq stores the seq, max, min and channel under
 * opId, and onReceiveRsp removes that entry when the response arrives. Both calls log the entry.
 */
package tv.athena.live.streambase.services

import androidx.annotation.Keep
import java.util.concurrent.ConcurrentHashMap
import unnamed.HydraLogger

object LineProtocolTest {

    @JvmField
    val pendingRequests = ConcurrentHashMap<Int, ProtocolInfo>()

    @JvmStatic
    fun onReceiveRsp(opId: Int) {
        // Null when no request was stored for this opId or it was already removed, and the log
        // then shows null.
        val protocolInfo = pendingRequests.remove(opId)
        HydraLogger.e("lpt==LineProtocolTest", "onReceiveRsp: opId:$opId, protocolInfo:$protocolInfo")
    }

    @JvmStatic
    fun sendReq(opId:Int,seq:Long,max:Int,min:Int,channel:Any?) {
        val protocolInfo = ProtocolInfo(seq, max, min, channel)
        pendingRequests[opId] = protocolInfo
        HydraLogger.e("lpt==LineProtocolTest", "sendReq: opId:$opId, protocolInfo:$protocolInfo")
    }

    @Keep
    data class ProtocolInfo(
        val seq: Long,
        val max: Int,
        val min: Int,
        // The operation's channel request; it is only logged.
        val channel: Any?
    )
}
