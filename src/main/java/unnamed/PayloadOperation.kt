/*
 * An Operation that reports a fixed service id and method id, the app id from StreamConfig and
 * normal packing, and builds a channel request from the channel name alone.
 */
package unnamed

import tv.athena.live.streambase.services.base.Operation

/**
 * 携带原始字节负载的 Operation
 */
class PayloadOperation(
    private val channelName: String,
    private val payload: ByteArray,
    private val serviceId: Int,
    private val methodId: Int,
) : Operation() {

    init {
        // Set once at construction, the same for every instance.
        finished = false
    }

    override fun a(): Int {
        return serviceId
    }

    override fun c(): Int {
        return methodId
    }

    override fun d(): Int {
        return StreamConfig.instance.getAppId()
    }

    override fun e(): PackType {
        return PackType.Normal
    }

    fun toRequest(): IChannelRequest {
        return ChannelInfo(channelName)
    }
}
