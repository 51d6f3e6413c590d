/*
 * Builds the ProtocolPacket for a request tagged with the request's protocol type.
 */
package unnamed

import com.yy.mobile.framework.revenuesdk.baseapi.ProtocolType

/**
 * protocol 请求
 */
class ProtocolRequest<T : PacketPayload>(
    private val appId: Int, private val subId: Int,
    private val topic: String, private val payload: String,
    private val protocolInfo: T,
    type: ProtocolType
) : ProtocolRequest2<ProtocolPacket>(type) {

    override fun prepare() {
        // This overwrites packet on every call, so preparing twice rebuilds it from the same
        // constructor values.
        packet = ProtocolPacket(protocolType, appId, subId, topic, payload, protocolInfo.protocol)
    }
}
